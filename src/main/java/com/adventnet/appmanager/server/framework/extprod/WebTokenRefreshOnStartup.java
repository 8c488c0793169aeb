/*
 * At server startup, this task schedules a refresh for every stored web token whose ID is at or
 * above OAuthProviderUtil.getStartResID(). A token already past its interval since LASTUPDATEDTIME
 * is refreshed at once on its own named thread. Any other token is queued on the "WebTokenRefresh"
 * scheduler 30 seconds before it falls due. From then on, each WebTokenRefresh run schedules the
 * next one. callMain starts the thread, and isInitialized reports true once the loop has finished,
 * even if some tokens failed.
 */
package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.OAuthProviderUtil;
import com.adventnet.appmanager.util.WebTokenUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.util.RunProcessInterface;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Class to launch individual Web Token refresh threads.
 */
public class WebTokenRefreshOnStartup extends Thread implements RunProcessInterface {

	private boolean initialized = false;

	public void run() {
		//Refresh expired tokens right away and schedule the others.
		try {
			AMLog.debug("WebTokenRefreshOnStartup | Starting task to check for Web Token expiry. Current Time: "+System.currentTimeMillis());
			WebTokenUtil wtUtil = new WebTokenUtil();
			JSONArray wtList = wtUtil.getWebTokenList("ALL");
			if(wtList != null && wtList.length() > 0) {
				for(int i=0; i < wtList.length(); i++) {
					try {
						JSONObject webTokenDetails = wtList.getJSONObject(i);
						long tokenID = webTokenDetails.getLong("TOKENID");
						if (tokenID < OAuthProviderUtil.getStartResID()) {
							continue;
						}
						long lastUpdatedTime = webTokenDetails.getLong("LASTUPDATEDTIME");
						long refreshIntervalInMillis = webTokenDetails.getInt("REFRESHINTERVAL") * 60 * 1000;

						long currentTime = System.currentTimeMillis();
						WebTokenRefresh webTokenRefreshJob = new WebTokenRefresh(tokenID);
						// With a 60-minute interval (3600000 ms), a token last updated 70 minutes
						// ago (4200000 ms) is refreshed now.
						if(currentTime - lastUpdatedTime > refreshIntervalInMillis) {
							Thread t = new Thread(webTokenRefreshJob);
							Date date = new Date();
							String threadName = "WebTokenRefresh#"+tokenID+"#"+date.toString();
							t.setName(threadName);
							t.start();
						} else {
							Scheduler webTokenRefresh;
							if(Scheduler.getScheduler("WebTokenRefresh") == null) {
								webTokenRefresh = Scheduler.createScheduler("WebTokenRefresh", 1);
								webTokenRefresh.start();
							} else {
								webTokenRefresh = Scheduler.getScheduler("WebTokenRefresh");
							}
							// With a 60-minute interval and a last update 10 minutes ago, this
							// lands 49.5 minutes from now.
							long scheduledTime = lastUpdatedTime + refreshIntervalInMillis - (30 * 1000); // 30 seconds before the token is due
							AMLog.debug("WebTokenRefreshOnStartup | Scheduling refresh of Web Token with ID:"+tokenID+" at "+new SimpleDateFormat("dd MMM yyyy HH:mm:ss:SSS Z").format(new Date(scheduledTime)));
							webTokenRefresh.scheduleTask(webTokenRefreshJob, scheduledTime);
						}
					}catch(Exception e) {
						// A bad entry is skipped so the remaining tokens are still handled.
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Set after the loop even when loading or scheduling threw, so startup is not held up.
		this.initialized = true;
	}


	@Override
	public void callMain(String[] argument) {
		// The arguments are ignored; run executes on this thread.
		this.start();
	}

	/**
	 * Does nothing, so refreshes already queued on the scheduler are not cancelled here.
	 */
	@Override
	public void shutDown() {
	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}
}
