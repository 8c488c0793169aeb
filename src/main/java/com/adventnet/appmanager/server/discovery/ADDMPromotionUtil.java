/*
 * Runs application discovery on eligible server monitors in the background, stores what is found
 * and later notifies admin users. Discovery runs only when the user type is not "F", the
 * ADDM_PROMOTION property is "enable" and this is not the admin server; the free edition only
 * clears earlier notifications and stored applications. startDiscoveryOnServerMonitors clears old
 * results, runs one discovery task per resource on a 30-thread pool and waits up to an estimated
 * time. It then starts a thread that sleeps for the same estimate, counts stored applications and
 * posts a popup if any exist. The run, the pool tasks and the notification thread all share one
 * DiscoveryUtil instance.
 */
package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.ADM.ServerDiscoveryService;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.UserCreationUtil;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import com.me.apm.notification.server.bean.InAppNotificationDetails;
import com.me.apm.notification.server.util.InAppNotificationService;
import com.me.apm.notification.server.util.InAppNotificationUtil;
import com.me.apm.server.audit.AuditUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ADDMPromotionUtil extends Thread{

	DiscoveryUtil discoveryUtil = new DiscoveryUtil();

	@Override
	public void run() {
		try{
			AMLog.logDiscoveryInfo("ADDMPromotionUtil Inside run()");
			// Passing 0 means a profile id is looked up or created only if notifications were
			// actually deleted and need an audit entry.
			String usertype=FreeEditionDetails.getFreeEditionDetails().getUserType();
			if("F".equals(usertype)){
				removeNotificationsAndDiscoveredApplications(0);
				AMLog.logDiscoveryInfo("ADDMPromotionUtil Inside run() : ADDM Promotion is not allowed for Free Edition. So Scheduler is not initiated");
				return ; 
			}
			else{
				String enable_ADDM_Promotion= DiscoveryUtil.AUTO_DISCOVERY_PROPS.getProperty("ADDM_PROMOTION");
				// A missing property counts as disabled, and the match ignores case, so "ENABLE"
				// also turns promotion on.
				if(enable_ADDM_Promotion!=null && "enable".equalsIgnoreCase(enable_ADDM_Promotion) && !EnterpriseUtil.isAdminServer()){
					AMLog.logDiscoveryInfo("ADDMPromotionUtil Inside run() : ADDM Promotion is enabled");
					// startDiscoveryOnServerMonitors blocks until the pool finishes or times out,
					// so the scheduler update comes after that wait but before the delayed
					// notification thread is done.
					startDiscoveryOnServerMonitors();
					discoveryUtil.updateADDMScheduler();
				}
				else{
					AMLog.logDiscoveryInfo("ADDMPromotionUtil Inside run() : ADDM Promotion is disabled");
				}
			}
		}
		catch(Exception e){
			AMLog.logDiscoveryInfo("ADDMPromotionUtil Inside run() Exception: "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * This method runs application discovery on the eligible server monitors, stores the
	 * discovered applications and notifies admins when any are found
	 */
	private void startDiscoveryOnServerMonitors(){
		// Stale results are removed before the zero check, so they are cleared even when no
		// profile id could be obtained.
		Long autoDiscoveryId = discoveryUtil.getOrCreateAutoDiscoveryProfileID();
		// First delete the previous notifications and DiscoveredApplications in UI
		removeNotificationsAndDiscoveredApplications(autoDiscoveryId);

		if(autoDiscoveryId==0){
			AMLog.logDiscoveryInfo("##ADDMPromotionUtil## StartDiscoveryOnServerMonitors : Unable to create/fetch AutoDiscovery Profile");
			return ; 
		}
		List<Long> resourceIds = new ArrayList<>(discoveryUtil.getServerResourceIds());

		if(resourceIds.size()==0){
			AMLog.logDiscoveryInfo("##ADDMPromotionUtil## No server monitors are eligible for ADDM Promotion");
			return ;
		}
		final int noOfThreads=30;
		int expectedTimeTaken = calculateTotalTime(resourceIds.size(), noOfThreads, 5);
		AMLog.logDiscoveryInfo("##ADDMPromotionUtil## StartDiscoveryOnServerMonitors : Expected time taken for Discovery on all server monitors: " + expectedTimeTaken + " minutes");
		long addmSchedulerStartTime = System.currentTimeMillis();
		ExecutorService enableAppDiscoveryExecutor = Executors.newFixedThreadPool(noOfThreads);

		for(Long resourceId : resourceIds) {
			// Each task builds its own ServerDiscoveryService with monitor adding off, so it only
			// reports applications, and non-empty lists are stored under that resource id. An
			// exception inside a task is held by its Future, which is never read, so it is not
			// logged.
			enableAppDiscoveryExecutor.submit(()->{
				ServerDiscoveryService discoveryService = new ServerDiscoveryService();
				discoveryService.setAddMonitors(false);
				long startTime = System.currentTimeMillis();
				AMLog.logDiscoveryInfo("##ADDMPromotionUtil## StartDiscoveryOnServerMonitors : ApplicationDiscoveryThread :: Starting discovery for resource id " + resourceId);     
				HashMap discoveredApplications = discoveryService.startDiscovery(new Properties(), resourceId);
				// If the result has no "applications" entry, the list is null and nothing is
				// stored.
				List<HashMap<String, String>> appList = (List) discoveredApplications.get("applications");
				if(appList != null && !appList.isEmpty()) {
					discoveryUtil.storeDiscoveredApplications(appList, resourceId);
				}
				AMLog.logDiscoveryInfo("##ADDMPromotionUtil## StartDiscoveryOnServerMonitors : ApplicationDiscoveryThread :: Discovery completed and added Discovered applications for resource id: " + resourceId
						+ " Time taken for Discovery: " + ((System.currentTimeMillis() - startTime)/1000) + " seconds");    
			});
		}
		try {
			// shutdown accepts no new tasks but lets queued ones run; awaitTermination then blocks
			// for at most the estimated number of minutes.
			enableAppDiscoveryExecutor.shutdown();
		//wait for few minutes to get the discovery finish, after the Discovery calculate the discovered applications and show the notification
			if(!enableAppDiscoveryExecutor.awaitTermination(expectedTimeTaken, TimeUnit.MINUTES)){
				// shutdownNow interrupts running tasks and drops queued ones, so resources not yet
				// reached get no stored applications in this pass.
				enableAppDiscoveryExecutor.shutdownNow();
				AMLog.logDiscoveryInfo("##ADDMPromotionUtil## StartDiscoveryOnServerMonitors : ApplicationDiscoveryThread closing due to task execution time exceeded."
						+ " Time taken: " + ((System.currentTimeMillis() - addmSchedulerStartTime) /1000)+ " seconds");         
			}
			AMLog.logDiscoveryInfo("##ADDMPromotionUtil## StartDiscoveryOnServerMonitors : ApplicationDiscoveryThread is shutdown. Time taken for Discovery on all server monitors: " 
					+ ((System.currentTimeMillis() - addmSchedulerStartTime) / 1000) + " seconds");	
		} catch (Exception e) {
			// This catch mainly covers an interruption during awaitTermination; the pool is forced
			// down the same way as on a timeout.
			enableAppDiscoveryExecutor.shutdownNow();
			AMLog.logDiscoveryInfo("##ADDMPromotionUtil## StartDiscoveryOnServerMonitors : ApplicationDiscoveryThread closing due to task execution time exceeded." 
					+ " Exception occurred: " + e.getMessage());      
			e.printStackTrace();
		}

		// Final Monitor Count
		new Thread(()->{
			// This thread lets the method return right after the pool wait, and it sleeps a
			// further full estimate before counting; with a 20-minute estimate, the popup comes at
			// least 20 minutes after the pool wait ends.
			try {
				AMLog.logDiscoveryInfo("##ADDMPromotionUtil## StartDiscoveryOnServerMonitors : thread sleep for " + expectedTimeTaken+" mins");
				Thread.sleep((expectedTimeTaken*60*1000));
				AMLog.logDiscoveryInfo("##ADDMPromotionUtil## StartDiscoveryOnServerMonitors : thread sleep over..!");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// The count is read from the database, so it reflects every task that stored
			// applications before this point; a count of zero sends no notification.
			int discoveredApplicationsCount = DiscoveryReportUtil.getDiscoveredAppCountFromDB();
			AMLog.logDiscoveryInfo("##ADDMPromotionUtil## StartDiscoveryOnServerMonitors : Notification proceeded after thread sleep : Monitors count"+discoveredApplicationsCount);
			if(discoveredApplicationsCount>0)
			{
				InAppNotificationDetails notificationDetails = new InAppNotificationDetails();
				notificationDetails.setTitle(FormatUtil.getString("am.webclient.discovery.unadded.notification.title"));
				notificationDetails.setContent(FormatUtil.getString("am.webclient.discovery.unadded.notification.text"));
				notificationDetails.setImagePath("/images/console_warning.gif");
				// The link opens the nodes page of the profile id obtained at the start of this
				// method.
				notificationDetails.setUrl("/apm/discovery/"+autoDiscoveryId+"/nodes");
				AMLog.logDiscoveryInfo("##ADDMPromotionUtil## StartDiscoveryOnServerMonitors : notification details"+notificationDetails.getUrl());
				List<String> userRoles = new ArrayList<String>();
				userRoles.add(UserCreationUtil.ROLES.ADMIN.name());
				boolean isNotified = InAppNotificationService.notifyAPM(InAppNotificationCode.DISCOVERY_ADDM_PROMOTION,
						InAppNotificationUtil.InAppNotificationTemplate.POPUP,
						InAppNotificationUtil.InAppNotificationCategory.DISCOVERY,notificationDetails,userRoles,0L);
				AMLog.logDiscoveryInfo("##ADDMPromotionUtil## StartDiscoveryOnServerMonitors : notification : isNotified : "+ isNotified);
			}	
		}).start();
	}

    /**
     * This method is used to remove the notifications exists in UI for ADDM_PROMOTION and delete the Stored Discovered applications
     */
    public void removeNotificationsAndDiscoveredApplications(long autoDiscoveryId){
    	// Every notification with the promotion code is deleted. An audit entry is written only
    	// when that deletion reports success, while stored applications are deleted in every case.
    	boolean removePreviousIsDeletedNotifications=InAppNotificationService.deleteNotificationsByCode(InAppNotificationCode.DISCOVERY_ADDM_PROMOTION.getCode());
		AMLog.logDiscoveryInfo("##ADDMPromotionUtil## StartDiscoveryOnServerMonitors : notifications shown for DISCOVERY_ADDM_PROMOTION :: isDeleted : "+removePreviousIsDeletedNotifications);
		if (removePreviousIsDeletedNotifications) {
			// An id of 0, coming from the free-edition path or a failed lookup, is resolved here
			// so the audit entry names a profile.
			if(autoDiscoveryId==0){
				autoDiscoveryId = discoveryUtil.getOrCreateAutoDiscoveryProfileID();
			}
			AuditUtil audit = new AuditUtil();
			audit.addChangestoAudit(325, 0L, "am.webclient.inapp.notification.delete.message",
					new String[] { String.valueOf(autoDiscoveryId) }, System.currentTimeMillis());		
		}
		discoveryUtil.deleteStoredDiscoveredApplications();
    }

    /**
     * Tasks are counted in rounds of the thread count, a partial round is charged as a full one,
     * and one more per-task time is added as a buffer. Example: 65 tasks, 30 threads, 5 minutes
     * gives 2 full rounds (10), plus 5 for the remaining 5 tasks, plus a buffer of 5, for 20
     * minutes.
     */
    private int calculateTotalTime(int numberOfTasks, int numberOfThreads, int avgTimePerTask) {
		int fullRounds = numberOfTasks / numberOfThreads;
		int remainingTasks = numberOfTasks % numberOfThreads;
		int buffer = avgTimePerTask;
		return (fullRounds * avgTimePerTask) + (remainingTasks > 0 ? avgTimePerTask : 0) + buffer;
	}
	
}
