/*
 * Runs one Site24x7 data-collection pass for the account whose ID is given, then schedules itself
 * to run again. Each run looks the account up in DBUtil.site24x7Accounts, collects only when its
 * STATUS is "true", and puts this same object back on the "site24x7Integration" scheduler,
 * POLLINTERVAL minutes ahead. The chain ends when the account entry is gone or a lookup value
 * fails to parse.
 */
package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

public class Site24x7IntegrationThread implements Runnable {

	int prodID;
	boolean importAll = false;
	/**
	 * Result of the most recent startDataCollection call; stays false until a collection has run.
	 */
	public boolean fetchStatus = false;
	
	public Site24x7IntegrationThread(int prodID, boolean importAll) 
	{
		this.prodID = prodID;
		this.importAll = importAll;
	}

	public void run() 
	{
		long startTime = System.currentTimeMillis(); 
		try 
		{
			if(DBUtil.site24x7Accounts.containsKey(Integer.toString(prodID))) 
			{
				HashMap jobInfo = DBUtil.site24x7Accounts.get(Integer.toString(prodID));
				
				// POLLINTERVAL is in minutes; a value that will not parse jumps to the outer
				// catch, so no next run is scheduled.
				int pollInt = Integer.parseInt((String) jobInfo.get("POLLINTERVAL"));
				String authToken = (String) jobInfo.get("AUTHTOKEN");
				String enableStatus = (String)jobInfo.get("STATUS");
				boolean isOAuth = "true".equalsIgnoreCase((String)jobInfo.get("ISOAUTH"));
				long providerId = 0;
				if(isOAuth) {
					providerId = Long.parseLong((String)jobInfo.get("PROVIDERID"));
				}
				try 
				{
					if ("true".equals(enableStatus) && enableStatus != null) //Enable status check
					{ 
						Site24x7Integration siteInteg = new Site24x7Integration();
						Properties prop = new Properties();
						prop.put("isOAuth", isOAuth);
						if(isOAuth) {
							prop.put("providerId", providerId);
						}else {
							prop.put("authToken", authToken);
						}
						fetchStatus = siteInteg.startDataCollection(prodID, importAll, prop);
						// Only the first collection on this instance can import everything; later
						// runs of the same object pass false.
						importAll = false;
					}
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				long endTime = System.currentTimeMillis();
				Date date = new Date();
				// With a POLLINTERVAL of 5, the next run is 5 * 60 * 1000 = 300000 ms from now.
				date  = new Date( date.getTime() + (( (pollInt) * 60 * 1000)));
				String dcMessage = "Next data collection at "+date;
				AMLog.debug("Site24x7IntegrationThread : Site24x7Integration of ProdID(" +prodID+") taken " +(endTime - startTime)+" ms. DC Message : " +dcMessage);
				try 
				{
					if (Scheduler.getScheduler("site24x7Integration") == null) 
					{
						Scheduler site24x7Sche = Scheduler.createScheduler("site24x7Integration");
						site24x7Sche.start();
					}
					// Schedules this same instance again even when STATUS was not "true", so a
					// disabled account is checked again on every interval.
					Scheduler.getScheduler("site24x7Integration").scheduleTask(this,date);
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
