/*
 * Checks when stored OAuth provider access tokens expire and arranges a refresh for each one,
 * running once on its own thread after callMain. Each provider row that qualifies becomes an
 * OAuthTokenRefreshJob. A job whose token has three minutes or less left starts at once on a new
 * named thread; any other job goes on the shared "OAuthTokenRefresh" scheduler. The initialized
 * flag records that a pass has finished, and isInitialized reports it.
 */
package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.OAuthProviderUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.util.RunProcessInterface;

import java.sql.Timestamp;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/* Refreshes OAuth provider access tokens that expire within 3 mins and schedules the refresh of the others 3 mins before expiry */
public class OAuthRefreshAccessToken extends Thread implements RunProcessInterface{
	private boolean initialized = false;
	
	@Override
	public void run(){
		
		try{			
			AMLog.debug("OAuthRefreshAccessToken | Starting task to check for OAuth provider access token expiry. Current Time: "+System.currentTimeMillis());
			JSONArray providerDetails = OAuthProviderUtil.getOAuthProviderDetails(-1L);			
			
			if(providerDetails != null && providerDetails.length()>0){				
				for(int i=0;i<providerDetails.length();i++){
					try{
						JSONObject obj = providerDetails.getJSONObject(i);
						int providerID = obj.getInt("ProviderID");
						
						// Only provider IDs at or above getStartResID() that have a non-empty
						// refresh token or the clientCred grant type are handled; other rows are
						// skipped without logging.
						if(providerID >= OAuthProviderUtil.getStartResID() && ((obj.has("RefreshToken") && obj.getString("RefreshToken")!= null && !"".equalsIgnoreCase(obj.getString("RefreshToken"))) || "clientCred".equalsIgnoreCase(obj.getString("GrantType")))) {  /* Only OAuth Providers */
							// A missing or non-Timestamp AccessTokenExp throws inside the
							// per-provider try, so only that provider is skipped and the loop goes
							// on.
							Timestamp expiryDate = (Timestamp)obj.get("AccessTokenExp");
							long millis = expiryDate.getTime();
							long currentTime = System.currentTimeMillis();
							long timeUntilExpiry = millis - currentTime;
							
							OAuthTokenRefreshJob refreshObj = new OAuthTokenRefreshJob(obj);	/* Task of refreshing access token for OAuth Provider */
							
							// A token that has already expired gives a negative timeUntilExpiry
							// and also takes this branch.
							if(timeUntilExpiry <= 180000){ /*Expires within 3 mins or less. Immediate refresh */
								Thread t = new Thread(refreshObj);
								Date date = new Date();
								String threadName = "OAuthTokenRefresh#"+providerID+"#"+date.toString();
								t.setName(threadName);
								AMLog.debug("OAuthRefreshAccessToken | Access token expires within 3 minutes or already expired. Starting thread to refresh access token for provider: "+providerID);
								t.start();
							}else{
								/* Scheduling OAuthTokenRefreshJob 3 mins (180000 millis) before Expiry Time */
								Scheduler oauthRefresh;
								// The named scheduler is created and started the first time it is
								// needed and found by name on later passes, so all deferred
								// refreshes share it.
								if(Scheduler.getScheduler("OAuthTokenRefresh") == null){
									oauthRefresh = Scheduler.createScheduler("OAuthTokenRefresh",1);
									oauthRefresh.start();
								}else{
									oauthRefresh = Scheduler.getScheduler("OAuthTokenRefresh");
								}
								// For a token that expires at 10:00:00, the job is scheduled for
								// 09:57:00.
								long refreshTime = millis - 180000;
								AMLog.debug("OAuthRefreshAccessToken | Scheduling refresh for provider: "+providerID+" at "+(new Date(refreshTime))+" (3 mins before expiry at: "+(new Date(millis))+")");
								oauthRefresh.scheduleTask(refreshObj,refreshTime);							
							}
						}
					}catch(Exception e){
						AMLog.debug("OAuthRefreshAccessToken | Exception occured while parsing through list of providers to schedule refresh task for access token");
						e.printStackTrace();
					}
				}
			}
			// Set even if some providers failed; it stays false only if fetching the provider list
			// itself throws.
			initialized = true;
		}catch(Exception e){
			AMLog.debug("OAuthRefreshAccessToken | Exception while scheduling refresh task for access token");
			e.printStackTrace();
		}
	}
	
	@Override
	public void callMain(String[] arg0) {
		// Runs run() on this Thread object; as with any Thread, a second start() throws
		// IllegalThreadStateException.
		start();
	}
	
	@Override
	public boolean isInitialized() {
		return initialized;
	}
	
	@Override
	public void shutDown() {
		//Not Implemented
	}
}
