/*
 * Tracks real-user-monitoring page-view consumption against the free-edition page-view limit and
 * reacts to it through persistent global config flags and task scheduler rows. resetTaskScheduler
 * and auditPageViewsExceed each take whether data collection is still allowed and use a stored
 * boolean flag so their action runs at most once per disallowed episode. The flag is armed while
 * collection is disallowed and cleared once it is allowed again.
 * checkPageViewsPercentageAndNotifyUser rounds consumption down to a bucket and, when a scheduled
 * notification row carries that bucket, mails an HTML notice built by the private helpers. It
 * marks that row completed only when the send succeeded.
 */
package com.calvodex.rum.apm.server.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MathUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.SmtpEMailer;
import com.adventnet.appmanager.util.TaskSchedulerUtil;
import com.adventnet.appmanager.util.UserUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.appmanager.util.RUMUtil;
import com.me.apm.server.audit.AuditUtil;

import java.util.HashMap;

public class RUMLicenseUtil {

    
    /**
     * Keeps the rum.page.views.reset.scheduler flag in step with rumDCAllowed. While collection is
     * disallowed the flag is set to true. The notification scheduler is reset only on the first
     * call after collection is allowed again, so repeated calls in either state do nothing
     * further.
     */
    public static void resetTaskScheduler(boolean rumDCAllowed) {        
        
        boolean resetPageViewsScheduler = DBUtil.getGlobalConfigValueasBoolean("rum.page.views.reset.scheduler");
        AMLog.rumInfo("RUMLicenseUtil :: resetTaskScheduler() :: Reset task scheduler :: " +resetPageViewsScheduler);        
        if(!rumDCAllowed) {
            if(!resetPageViewsScheduler) {
                AMLog.rumDebug("RUMLicenseUtil :: Setting reset scheduler key true");                
                DBUtil.updateGlobalConfigValue("rum.page.views.reset.scheduler", "true");      
            }
        }else {
            if(resetPageViewsScheduler) {
                AMLog.rumDebug("RUMLicenseUtil :: Setting reset scheduler key false");                
                // The reset runs before the flag is cleared. If it throws, the flag stays true and
                // the next allowed call tries the reset again.
                TaskSchedulerUtil.resetTaskSchedulerStatus(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.Rum_Pageviews_Notification, 100L);
               DBUtil.updateGlobalConfigValue("rum.page.views.reset.scheduler", "false");                
            }
        }
    }
    
    /**
     * Does nothing unless the notification-mail config flag is on. Otherwise it looks up the
     * scheduled notification rows, computes the bucketed percentage and sends at most one mail per
     * call.
     */
    public static void checkPageViewsPercentageAndNotifyUser() {
        boolean rumPageViewNotifEnabled = DBUtil.getGlobalConfigValueasBoolean("am.rum.pageviews.exceed.notification.mail.enabled");
        if(rumPageViewNotifEnabled){
            HashMap<String,String> rumschedulerDetails = TaskSchedulerUtil.getTaskSchedulerDetails(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.Rum_Pageviews_Notification, TaskSchedulerUtil.TASK_SCHEDULER_STATUS.SCHEDULED);
            String percentage = String.valueOf(getPageViewsConsumedPercentage());
            AMLog.rumInfo("RUMLicenseUtil :: checkPageViewsPercentageAndNotifyUser() :: Page views consumed percentage :: "+percentage);
            // Matches by value, not key. A bucket of 75 fires only if some scheduled entry holds
            // the string "75". A rows-completed bucket no longer appears among the SCHEDULED
            // details, which stops repeat mails for it.
            if(rumschedulerDetails.containsValue(percentage)) {
                if(sendPageViewsNotificationEmail(percentage)) {
                    // The row is completed only after a successful send, so a failed or skipped
                    // mail leaves it scheduled and a later call retries it.
                    TaskSchedulerUtil.updateTaskSchedulerStatus(Long.parseLong(percentage), TaskSchedulerUtil.TASK_SCHEDULER_MODULE.Rum_Pageviews_Notification, TaskSchedulerUtil.TASK_SCHEDULER_STATUS.COMPLETED);
                }
            }
        }
    }
    
    /**
     * Computes consumed over allowed page views as an integer percentage and rounds it down to the
     * buckets 50, 75, 90 or 100. For example 82 becomes 75, 96 becomes 90 and 130 is capped at
     * 100. Values under 50 are returned as they are, so 37 stays 37.
     */
    private static int getPageViewsConsumedPercentage() {
        int pageViewsConsumedPercentage = 0;
        try {
            long totalConsumedPageViews = RUMUtil.getPageViewsCount();
            FreeEditionDetails fd = FreeEditionDetails.getFreeEditionDetails();
            long totalPageViews = fd.getMaximumPageViewsAllowed();
            pageViewsConsumedPercentage = MathUtil.calculatePercentageInt(totalConsumedPageViews, totalPageViews);
            AMLog.rumInfo("RUMLicenseUtil :: getPageViewsConsumedPercentage() :: Total allowed page views :: "+totalPageViews+" :: Total consumed page views :: "+totalConsumedPageViews+" :: Percentage :: "+pageViewsConsumedPercentage);

            if (pageViewsConsumedPercentage >= 100) {
                pageViewsConsumedPercentage = 100;
            } else if (pageViewsConsumedPercentage >= 90 && pageViewsConsumedPercentage < 100) {
                pageViewsConsumedPercentage = 90;
            } else if (pageViewsConsumedPercentage >= 75 && pageViewsConsumedPercentage < 90) {
                pageViewsConsumedPercentage = 75;
            } else if (pageViewsConsumedPercentage >= 50 && pageViewsConsumedPercentage < 75) {
                pageViewsConsumedPercentage = 50;
            }
        }catch(Exception ex) {
            AMLog.rumDebug("RUMLicenseUtil :: getPageViewsConsumedPercentage() :: Exception occured while getting page views consumed percentage :: "+ex.getMessage());
        }
        
        return pageViewsConsumedPercentage;
    }
    
    /**
     * Returns true only when the mail server is configured and sendMessage returned without
     * throwing. A missing mail configuration or any exception yields false, which the caller
     * treats as not sent.
     */
    private static boolean sendPageViewsNotificationEmail(String percentage) {
        SmtpEMailer mailer = null;
        boolean mailSent = false;
        try {
            if (DBUtil.getGlobalConfigValueasBoolean("mailserverconfigured")) {
                String smtpMailId = Constants.EMAIL_ADDRESS;
                String toMailId = AppManagerUtil.getToEMailAddressForLicenseExpiry();
                // If the license-expiry recipient address fails validation, the mail goes to the
                // sender address instead.
                if (!SecurityUtil.isValid(toMailId)) {
                    toMailId = smtpMailId;
                }
                StringBuffer ccMailId = new StringBuffer();
                // The sender address is always copied, even when it is also the recipient after
                // the fallback above.
                ccMailId.append(smtpMailId);

                String mailSubject = FormatUtil.getString("am.webclient.rum.notification.mail.subject.text",new String[]{OEMUtil.getOEMString("product.name")});
                String mailContent = getMailContentForRUMPageViewsExceedNotification(percentage);
                mailer = new SmtpEMailer(smtpMailId, toMailId, ccMailId.toString(), mailSubject);
                mailer.setModule("RUM Page Views License Exceed Notification");
                mailer.sendMessage("", null, true, mailContent, 0, null);
                mailSent = true;
                AMLog.rumInfo("RUMLicenseUtil :: sendPageViewsNotificationEmail() :: Page views exceed notification mail sent to configured Email Id.");
            } else {
                AMLog.rumInfo("RUMLicenseUtil :: sendPageViewsNotificationEmail() :: Mail server details was not configured so unable to send notification mail.");
            }
        } catch (Exception e) {
            AMLog.rumDebug("RUMLicenseUtil :: sendPageViewsNotificationEmail() :: Exception occured while sending the RUM page views exceed notification mail. Error Message: " + e.getMessage());
            e.printStackTrace();
        }
        return mailSent;
    }
    
        /**
         * Builds the HTML body in this order: the usage paragraph with URL, product name,
         * percentage and page-view limit, then the reset note, then a contact list, then the
         * opt-out text.
         */
        private static String getMailContentForRUMPageViewsExceedNotification(String percentage) {

        StringBuffer str = new StringBuffer();
        try {
            if (!SecurityUtil.isValid(Constants.apmUrlToSendRequest)) {
                // The return value is discarded, and productURL is read from the static field
                // right after.
                Constants.getApmUrl();
            }
            String productURL = Constants.apmUrlToSendRequest;
            
            str.append(FormatUtil.getString("am.webclient.rum.notification.mail.exceed.body", new String[]{productURL,OEMUtil.getOEMString("product.name"),percentage,String.valueOf(FreeEditionDetails.getFreeEditionDetails().getMaximumPageViewsAllowed())}));
            
            String dcMsg = "am.webclient.rum.notification.mail.dc.info.msg";
            // Exact string compare, so only the capped bucket "100" gets the stop message. Every
            // other bucket, including 90, gets the info message.
            if("100".equals(percentage)) {
                dcMsg = "am.webclient.rum.notification.mail.dc.stop.msg";
            }
            
            str.append(FormatUtil.getString("am.webclient.rum.notification.mail.views.reset.msg", new String[]{FormatUtil.getString(dcMsg)}));

            // Contact details
            StringBuffer contactDetails = new StringBuffer();
            String supportMailId = UserUtil.getSupportMailID();
            String salesMailId = OEMUtil.getOEMString("product.sales.mailid");
            String contactNumber = OEMUtil.getOEMString("product.tollfree.number");
            String salesSite = FormatUtil.getStringEn("am.webclient.mail.purchase.link");
            contactDetails.append("<br><b>").append(FormatUtil.getString("am.webclient.support.contact.details.heading")).append(" </b><br><ul><li>");
            contactDetails.append(FormatUtil.getString("am.webclient.support.contact.details.purchase.site.text")).append(" <a href=\"").append(salesSite).append("\" target=\"_top\">").append("Examplesoft store").append("</a></li><li>");
            contactDetails.append(FormatUtil.getString("am.webclient.support.contact.details.sales.text")).append(" <a href=\"mailto:").append(salesMailId).append("\" target=\"_top\">").append(salesMailId).append("</a></li><li>");
            contactDetails.append(FormatUtil.getString("am.webclient.support.contact.details.support.text")).append(" <a href=\"mailto:").append(supportMailId).append("\" target=\"_top\">").append(supportMailId).append("</a></li><li>");
            contactDetails.append(FormatUtil.getString("am.webclient.support.contact.details.tollfree.text")).append(" <a href=\"tel:").append(contactNumber).append("\" target=\"_top\">").append(contactNumber).append("</a>");
            // Only China installations get the IVR options appended after the phone number.
            if (FormatUtil.isChinaInstallation()) {
                contactDetails.append(" - ").append(UserUtil.getIVROptions());
            }
            contactDetails.append("</li></ul>");
            str.append(contactDetails.toString());

            String disbleMessage = FormatUtil.getString("am.webclient.rum.notification.mail.disable.text", new String[]{productURL, OEMUtil.getOEMString("product.name")});
            str.append(disbleMessage);
        } catch (Exception ex) {
            AMLog.rumDebug("RUMLicenseUtil :: getMailContentForRUMPageViewsExceedNotification() :: Exception occured while getting the mail content. Error Message ::  " + ex.getMessage());
            ex.printStackTrace();
        }
        return str.toString();
    }

    /**
     * Writes one audit entry the first time it sees collection disallowed, then sets
     * rum.page.views.exceed.audit.done so later disallowed calls skip it. When collection is
     * allowed again the flag is cleared, so a later exceed is audited anew.
     */
    public static void auditPageViewsExceed(boolean rumDCAllowed) {
        try {
            boolean auditDone = DBUtil.getGlobalConfigValueasBoolean("rum.page.views.exceed.audit.done");
            AMLog.rumInfo("RUMLicenseUtil :: auditPageViewsExceed() :: Audit done :: "+auditDone);
            if(!rumDCAllowed) {
                if(!auditDone) {
                    AMLog.rumDebug("RUMLicenseUtil :: Setting rum audit key as true!");
                    FreeEditionDetails fd = FreeEditionDetails.getFreeEditionDetails();
                    AuditUtil adtObj = new AuditUtil();
                    // The entry records the current consumed count and the page-view limit, with
                    // the current time as its timestamp.
                    adtObj.addChangestoAudit(279, 0L, "am.auditlog.rum.pageviews.exceeded", new String[]{String.valueOf(RUMUtil.getPageViewsCount()),String.valueOf(fd.getMaximumPageViewsAllowed())}, System.currentTimeMillis(), "Localhost", "-");
                    
                    // The flag is set only after the audit call returns. If auditing throws, the
                    // flag stays false and the next call retries.
                    DBUtil.updateGlobalConfigValue("rum.page.views.exceed.audit.done", "true");
                }                    
            }else {
                if(auditDone) {
                    AMLog.rumDebug("RUMLicenseUtil :: Setting rum audit key as false!");
                    DBUtil.updateGlobalConfigValue("rum.page.views.exceed.audit.done", "false");                
                }
            }
            
        }catch(Exception ex) {
            AMLog.rumDebug("RUMLicenseUtil :: auditPageViewsExceed() :: Exception occured :: "+ex.getMessage());
        }
    }

}
