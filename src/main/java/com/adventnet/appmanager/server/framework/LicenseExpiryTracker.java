/*
 * Runs hourly to refresh license state and act on it. It first decides whether to switch from the
 * V1 to the V2 license model, based on the encrypted V1 expiry date in global config. It then
 * sends at most one license-expiry mail and at most one monitor-limit mail per run, driven by
 * scheduled notification tasks that are marked COMPLETED once they fire. If the license has
 * expired, it finally calls moveToFreeLicense. That method validates and installs the bundled free
 * license file and flags the extra-monitors page when current usage does not fit the free edition.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.LicenseUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.TaskSchedulerUtil;
import com.adventnet.appmanager.util.TaskSchedulerUtil.TASK_SCHEDULER_STATUS;
import com.adventnet.tools.prevalent.Validation;
import com.adventnet.tools.prevalent.Wield;
import com.calvodex.apminsight.apm.util.ApmInsightLicenseUtil;
import com.calvodex.appmanager.plugin.PluginUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

class LicenseExpiryTracker implements Runnable {
   
    @Override
	public void run() {
		try {
			FreeEditionDetails.getFreeEditionDetails().isLicenseExpired = null;
			// Both values are read once here and drive every later decision in this run, including
			// the final move to the free license.
			Boolean isLicenseExpired = FreeEditionDetails.getFreeEditionDetails().isLicenseExpired();
			String dateOfLicenseExpiry = FreeEditionDetails.getFreeEditionDetails().getDateOfLicenseExpiry();
			// Stays -1 unless a non-empty V1 expiry date is stored.
			long daysLeftForV1Expiry[]={-1};
			String v1ExpiryDate = "";
               
                        // The V1-to-V2 switch is considered only while a V1 expiry date is stored
                        // and V2 is not already enabled. Once the flag is true, this block is
                        // skipped on later runs.
                        if(DBUtil.hasGlobalConfigValue("license.model.v1.expirydate") && !DBUtil.getGlobalConfigValueasBoolean("IsV2LicenseModelEnabled")) {
                            String v1ExpiryDateFromDB = DBUtil.getGlobalConfigValuesFromDB("license.model.v1.expirydate");
                            v1ExpiryDate = FreeEditionDetails.getFreeEditionDetails().getDateOfLicenseExpiry();
                            if(v1ExpiryDateFromDB != null && !v1ExpiryDateFromDB.isEmpty()) {
                                boolean isNewV1ExpiryDateOneYearAhead;
                                try{
                                   v1ExpiryDateFromDB = AMEncryption.decrypt(v1ExpiryDateFromDB);                              
                                }
                                catch(AMEncryption.EncryptionException e){
                                	AMLog.logLicenseRegisterInfo("LicenseExpiryTracker :: :: Exception occurred while decrypting V1 expiry date: " + e.getMessage());
                                	e.printStackTrace();
                                	// If decryption fails, today's date is used instead. Parsed
                                	// back it gives midnight today, so the day difference below
                                	// comes out as 0, and V2 gets enabled.
                                	v1ExpiryDateFromDB = FormatUtil.millisecondsToDate(System.currentTimeMillis(), "MMMM d, yyyy");
                                
                                }
                                
                                AMLog.logLicenseRegisterInfo("Debug LicenseExpiryTracker :: :: V1 Expiry Date from DB in else if block: " + v1ExpiryDateFromDB);
                                // The millisecond difference is divided as a long, so fractions
                                // truncate toward zero. For example, 2.5 days ahead gives
                                // 216,000,000 / 86,400,000 = 2, and half a day ahead gives 0,
                                // which already counts as expired below.
                                daysLeftForV1Expiry[0] = Math.round(((FormatUtil.dateToMilliseconds(v1ExpiryDateFromDB, "MMMM d, yyyy") - System.currentTimeMillis()) / (24 * 60 * 60 * 1000))); // This will calculate the difference between the existing V1-expiry date and currentTime
                                isNewV1ExpiryDateOneYearAhead = "after".equalsIgnoreCase(FreeEditionDetails.compareDateToPeriod(v1ExpiryDateFromDB, v1ExpiryDate, "MMMM d, yyyy")) && "after".equalsIgnoreCase(FreeEditionDetails.compareDateToPeriod(null, v1ExpiryDate, "MMMM d, yyyy", 1, 0, 0)); // This will verify whether the new V1-expiry date is after the old V1-expiry date and if the new V1-expiry date is approximately one year from the current date

                                if(daysLeftForV1Expiry[0] <= 0 || isNewV1ExpiryDateOneYearAhead) { // If the old V1-expiry date has passed or if the new V1-expiry is one year ahead, we need to set V2 Model as true
                                    DBUtil.insertOrUpdateGlobalConfigValue("IsV2LicenseModelEnabled", "true");
                                    AMLog.logLicenseRegisterInfo("LicenseExpiryTracker :: :: V1 license model has expired, setting IsV2LicenseModelEnabled to true");
                                }
                            } else {
                                // A stored but empty date is treated the same as an expired V1
                                // license.
                                DBUtil.insertOrUpdateGlobalConfigValue("IsV2LicenseModelEnabled", "true");
                                AMLog.logLicenseRegisterInfo("LicenseExpiryTracker :: :: V1 license model has expired, setting IsV2LicenseModelEnabled to true");
                            }
                        }	
			if(DBUtil.getGlobalConfigValueasBoolean("am.license.expiry.notification.mail.enabled") && !OEMUtil.isCustomRebranded()){
				long licenseExpiryDays=-1;
				// With no expiry date ("never"), the day count comes from getAMSExpiryDate instead
				// of the license expiry.
				if(!"never".equals(dateOfLicenseExpiry)){
					licenseExpiryDays=FreeEditionDetails.getFreeEditionDetails().getExpiryDate();
				}
				else
				{
					licenseExpiryDays=FreeEditionDetails.getFreeEditionDetails().getAMSExpiryDate();
				}
				Boolean isMailSend = false;
				HashMap<String, String> taskSchedulerDetails = TaskSchedulerUtil.getTaskSchedulerDetails(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.License_Expiry_Notification, TASK_SCHEDULER_STATUS.SCHEDULED);
				// The reverse-ordered TreeMap sorts the tasks by task ID as strings, in descending
				// order, not by their day values. So the first matching task in that order decides
				// whether the support address is included in the single mail.
				TreeMap<String,String> sortedMap=new TreeMap<String,String>(Collections.reverseOrder());
				sortedMap.putAll(taskSchedulerDetails);
				for(String taskId : sortedMap.keySet()){
					Long schedulerDays = Long.valueOf(sortedMap.get(taskId));
					Boolean includeSupportEMail = false;
					// Only the 10-day and the -1 (already expired) tasks add the support address.
					if(schedulerDays == 10 || schedulerDays == -1){
						includeSupportEMail = true;
					}
					// When expired, only negative-day tasks match. Otherwise every task whose day
					// threshold is at or above the days left matches. For example, with 7 days
					// left and tasks for 30, 15, 10, 7 and 1 days, the 30, 15, 10 and 7 tasks all
					// match.
					if((isLicenseExpired && schedulerDays < 0) || (!isLicenseExpired && (licenseExpiryDays <= schedulerDays))){
						// Only one mail is sent per run, but every matching task is still marked
						// COMPLETED so it will not fire again.
						if(!isMailSend){
							AppManagerUtil.sendLicenseExpiryNotificationEmail(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.License_Expiry_Notification, includeSupportEMail);
							isMailSend = true;
						}
						TaskSchedulerUtil.updateTaskSchedulerStatus(schedulerDays, TaskSchedulerUtil.TASK_SCHEDULER_MODULE.License_Expiry_Notification, TASK_SCHEDULER_STATUS.COMPLETED);
					}
				}
			}

			if(DBUtil.getGlobalConfigValueasBoolean("am.monitor.limit.exceed.notification.mail.enabled") && !OEMUtil.isCustomRebranded() && !isLicenseExpired){
				AMLog.logLicenseRegisterInfo("LicenseExpiryTracker :: monitor limit notification is enabled");
				// Re-arms completed monitor-limit tasks whose threshold is no longer reached. For
				// example, a completed 90 task is checked with 90 * 0.01 = 0.9, and if usage has
				// dropped below that it goes back to SCHEDULED so it can notify again.
				HashMap<String, String> taskCompletedDetails = TaskSchedulerUtil.getTaskSchedulerDetails(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.Monitor_Limit_Notification, TaskSchedulerUtil.TASK_SCHEDULER_STATUS.COMPLETED);
				for(String taskId : taskCompletedDetails.keySet()){
					Long schedulerPercent = Long.valueOf(taskCompletedDetails.get(taskId));
					Boolean isReachedLimit=Boolean.valueOf((String)DataCollectionControllerUtil.hasReachedLimit(schedulerPercent * 0.01).get("hasReachedLimit"));
					if(!isReachedLimit) {
						TaskSchedulerUtil.updateTaskSchedulerStatus(schedulerPercent, TaskSchedulerUtil.TASK_SCHEDULER_MODULE.Monitor_Limit_Notification,TASK_SCHEDULER_STATUS.SCHEDULED);
					}
				}
				
				Boolean isMailSend = false;
				HashMap<String, String> taskSchedulerDetails = TaskSchedulerUtil.getTaskSchedulerDetails(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.Monitor_Limit_Notification, TASK_SCHEDULER_STATUS.SCHEDULED);
				TreeMap<String,String> sortedMap=new TreeMap<String,String>(Collections.reverseOrder());
				sortedMap.putAll(taskSchedulerDetails);
				// As with expiry, iteration follows descending task-ID order. One mail goes out,
				// and each task whose threshold is reached is completed.
				for(String taskId : sortedMap.keySet()){
					Long schedulerPercent = Long.valueOf(sortedMap.get(taskId));
					Boolean isReachedLimit=Boolean.valueOf((String)DataCollectionControllerUtil.hasReachedLimit(schedulerPercent * 0.01).get("hasReachedLimit"));
					if(isReachedLimit){
						Boolean includeSupportEMail = false;
						// Only the 90 and 100 percent thresholds add the support address.
						if(schedulerPercent == 90 || schedulerPercent == 100){
							includeSupportEMail = true;
						}
							if(!isMailSend){
								AppManagerUtil.sendLicenseExpiryNotificationEmail(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.Monitor_Limit_Notification, includeSupportEMail,schedulerPercent);
								isMailSend = true;
							}
						TaskSchedulerUtil.updateTaskSchedulerStatus(schedulerPercent, TaskSchedulerUtil.TASK_SCHEDULER_MODULE.Monitor_Limit_Notification,TASK_SCHEDULER_STATUS.COMPLETED);
						}
					}
				}else if(isLicenseExpired){
					AMLog.logLicenseRegisterInfo("LicenseExpiryTracker :: Skipping monitor limit notification as license is expired and moving to Free Edition");
				}
				
				// Runs on every pass regardless of the notification flags, passing the 90% and
				// 100% limit results.
				AppManagerUtil.sendMonitorLimitRelatedNotifications(DataCollectionControllerUtil.hasReachedLimit(0.90), DataCollectionControllerUtil.hasReachedLimit(1));
				
				// The move to the free license happens after all notifications, so expiry mails
				// for this run are sent before the switch.
				if(isLicenseExpired){
					AMLog.logLicenseRegisterInfo("LicenseExpiryTracker :: License Expired Hence Moving to Free Edition License");
					moveToFreeLicense();
				}
		} catch (Exception e) {
			AMLog.logLicenseRegisterErr("LicenseExpiryTracker :: Exception occured while moving to free license. Error Message: "+e.getMessage());
			e.printStackTrace();
		} finally {
			// Reschedules one hour (3,600,000 ms) ahead, even after an exception. If the framework
			// scheduler is null, nothing repeats.
			if(AMServerFramework.schedular != null) {
				AMServerFramework.schedular.scheduleTask(this, System.currentTimeMillis()+(60*60*1000));
			}
		}
	}
	
    /**
     * Returns silently after logging on any exception. When validation of the free license file
     * fails, it does nothing beyond the V2 flag update.
     */
    public static void moveToFreeLicense(){
        try{
        	File freeLicenseXMLFile = new File("." + File.separator + "classes" + File.separator + "FreeLicense.xml");
        	// Unlike run(), this enables V2 unconditionally whenever a V1 expiry date is stored,
        	// with no date comparison.
        	if(DBUtil.hasGlobalConfigValue("license.model.v1.expirydate") && !DBUtil.getGlobalConfigValueasBoolean("IsV2LicenseModelEnabled")) {
                    DBUtil.insertOrUpdateGlobalConfigValue("IsV2LicenseModelEnabled", "true");
            	}
        	// Without the free license file in ./classes, the process exits with status 0.
        	if(freeLicenseXMLFile.exists()){
				String homedir = new java.io.File(".").getCanonicalPath();
				Validation valid = Validation.getInstance();
				Wield wield = Wield.getInstance();
				boolean success = valid.doValidation(homedir, "Evaluation User", "./classes/FreeLicense.xml", false, false);//No I18N 
				// The license is copied, invoked and reloaded into FreeEditionDetails only when
				// validation succeeds. Otherwise the extra-monitors flag is left untouched.
				if (success) {
					valid.copyLicenseFile(homedir, "./classes/FreeLicense.xml");//No I18N
					wield.validateInvoke("AdventNet CalvoDex Applications Manager", ".", true, "classes", false);//No I18N
					FreeEditionDetails.getFreeEditionDetails().update();
					boolean setExtraMonitorPage = false;
					// The used count comes from the OPM Plus category count when that license type
					// is active. Otherwise it is the monitor count without native monitors.
					int totalLicensedMonitorsCount = PluginUtil.isOPMPlusElBasedLic() ? (Integer) Constants.getSAMCategoryCount(true).get(Constants.SAM_BUNDLE.OPMPLUS_USED_COUNT.toString()) : Constants.getNoofMonitors_withoutnatives();
					int allowedMonitorLimit = FreeEditionDetails.getFreeEditionDetails().getFreeEditionMonitorLimit();
					// Within the limit, unsupported add-ons, then APM Insight applications, then
					// EUM agents are checked, and the first non-empty result sets the flag. Above
					// the limit, the flag is set without those checks.
					if(totalLicensedMonitorsCount <= allowedMonitorLimit) {
						ArrayList<ArrayList> unsupportedAddons=LicenseUtil.getUnsupportedAddons(null, null);
						Map<String,ArrayList<Object[]>> unsupportedAPMInsight = ApmInsightLicenseUtil.getInstance().getUnsupportedApplications(false, null, null);
						ArrayList<ArrayList> unsupportedEUMAgents = LicenseUtil.getUnsupportedEUMAgents();
						if(!unsupportedAddons.isEmpty()){
							setExtraMonitorPage = true;
							AMLog.logLicenseRegisterInfo("LicenseExpiryTracker :: Unsupported monitors found for Free Edition. Suspending all monitoring. Please unmanage or delete to continue the data collection. unsupportedAddons: "+unsupportedAddons);
						}else if(!unsupportedAPMInsight.isEmpty()) {
							setExtraMonitorPage = true;
							AMLog.logLicenseRegisterInfo("LicenseExpiryTracker :: Unsupported APM Insight monitors found for Free Edition. Suspending all monitoring. Please unmanage or delete to continue the data collection. unsupportedAPMInsight: "+unsupportedAPMInsight);
						}else if(!unsupportedEUMAgents.isEmpty()) {
							setExtraMonitorPage = true;
							AMLog.logLicenseRegisterInfo("LicenseExpiryTracker :: Unsupported EUM agents found for Free Edition. Suspending all monitoring. Please unmanage or delete to continue the data collection. unsupportedEUMAgents: "+unsupportedEUMAgents);
						}
					} else {
						setExtraMonitorPage = true;
						AMLog.logLicenseRegisterInfo(String.format("LicenseExpiryTracker.moveToFreeLicense() :: Allowed monitor count for the free edition exceeded. Suspending all monitoring. Total licensed monitors = %d, Allowed monitor limit = %d", totalLicensedMonitorsCount, allowedMonitorLimit));
					}
					// Always written after a successful validation, so a compliant setup clears a
					// flag set earlier.
					FreeEditionDetails.setExtraMonitorsPage(setExtraMonitorPage);
				}
			}
        	else {
				AMLog.logLicenseRegisterErr("LicenseExpiryTracker :: moveToFreeLicense() :: The FreeLicense.xml file does not exists and hence Exiting");
				System.exit(0); // Exit from the application.
			}
        }catch(Exception e){
            e.printStackTrace();
            AMLog.logLicenseRegisterErr(new StringBuffer().append("LicenseExpiryTracker :: moveToFreeLicense() :: Exception occured while moving to free license").append(e).toString());
       }
    }
}
