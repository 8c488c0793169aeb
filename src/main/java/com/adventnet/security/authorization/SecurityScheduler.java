/*
 * Repeats the expired-user check: the constructor runs it once right away, and each run
 * reschedules itself after intervalForExpirationCheck milliseconds, even if the check threw.
 */
package com.adventnet.security.authorization;

public class SecurityScheduler implements Runnable{
	AuthorizationAdminImpl admin =null;

	public SecurityScheduler(AuthorizationAdmin aSAAdmin){
		admin = (AuthorizationAdminImpl)aSAAdmin;
		try{
				run();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	public void run(){
		try{
				admin.checkUsersExpired();		
		}
		catch(Exception e)
		{			
			e.printStackTrace();
		}
		AuthorizationAdminImpl.sch.scheduleTask(this, System.currentTimeMillis() + AuthorizationAdminImpl.intervalForExpirationCheck);
	}
}
