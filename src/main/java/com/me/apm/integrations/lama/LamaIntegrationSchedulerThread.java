/*
 * Runs as a scheduled task that, for one product id, loads the integration settings, walks the
 * exchange list and pushes data to LAMA for each exchange that is due for polling. It then
 * reschedules itself on the "main" scheduler. Whether an exchange is due comes from
 * getPollingStatus, which first applies today's skip rules for that exchange and otherwise falls
 * back to the member's business hours through checkforBussinessHour and
 * checkTimeWithinBusinessHour. Licence state gates every push: the free edition skips it, and an
 * expired licence sends one notification email, tracked by a global config flag.
 */
package com.me.apm.integrations.lama;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionCheckUtil;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.me.apm.common.api.v3.dao.ApmLamaIntegrationDAO;
import com.me.apm.common.api.v3.model.APMLamaIntegrationModel;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

	public class LamaIntegrationSchedulerThread extends Thread {
		ApmLamaIntegrationDAO inteDao = new ApmLamaIntegrationDAO();
		Map<String, APMLamaIntegrationModel> memberList = new HashMap<String, APMLamaIntegrationModel>();
		/**
		 * Must be set to a positive value before run executes; zero or less makes run do nothing
		 * and never reschedule.
		 */
		private long productId = 0;

		
		public long getProductId() {
			return productId;
		}

		
		public void setProductId(long productId) {
			this.productId = productId;
		}

		public void run() {
			if(productId > 0) {
				// Fallback of five minutes from now, used only if find throws before the interval
				// is read; if find returns null the task is not rescheduled at all.
				long nextInterval = System.currentTimeMillis()+5*60*1000;
				APMLamaIntegrationModel lama = null;
				boolean lookupFailed = true;
				try {
						lama = inteDao.find(productId,true);
						lookupFailed = false;
						if(lama != null) {
							 // The polling interval is in minutes, so 10 gives a next run 600000
							 // ms from now.
							 nextInterval = System.currentTimeMillis()+lama.getPollingInterval()*60*1000;
							List<ExchangeDetailsPojo> exchangeDetails=inteDao.getExchangeList();
							 for(ExchangeDetailsPojo exchange:exchangeDetails)
							  {
							   // Each exchange is judged on its own; only those whose polling
							   // status is true reach the licence checks below.
							   if(getPollingStatus(exchange.getExchangeId(),lama.getMemberId(),lama.getDelayTime())){
								   try {  
									   String notificationKey = "am.lama.license.expired.notified";		   
									   if(FreeEditionCheckUtil.isFreeEdition()){
										   AMLog.logLama("LamaIntegrationSchedulerThread ::: Data push stopped as APM is in the Free Edition");
										   continue;
									   }
									   if(!FreeEditionDetails.getFreeEditionDetails().isLicenseExpired()){
									    new LamaIntegration().sendDataToLama(lama, exchange);
									    // Clearing the notified flag after a successful push lets
									    // a later expiry send its email again.
									    DBUtil.insertOrUpdateGlobalConfigValue(notificationKey, String.valueOf(false));
										continue;
									   }
									// The flag limits the expiry email to once per expiry, however
									// many exchanges or runs follow.
									if(!DBUtil.getGlobalConfigValueasBoolean(notificationKey))
									{														
										new LamaIntegration().sendEmailforLAMAIntegration(FormatUtil.getString("am.webclient.lama.integration.license.expired"),"am.mail.subject.lamainteg",true,DBUtil.getGlobalConfigValue("GlobalEMailAddress"),lama.getMailTo(), 0);
										DBUtil.insertOrUpdateGlobalConfigValue(notificationKey, String.valueOf(true));
									}
									AMLog.logLama("LamaIntegrationSchedulerThread ::: Data push stopped as license of APM is expired");
								  } catch(Exception e) {
									e.printStackTrace();
								  }
							   }
							}
						}
						
					
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}
				// A null lookup without an exception ends the cycle; otherwise the task runs again
				// at nextInterval.
				if(lama != null || lookupFailed) {
					Scheduler.getScheduler("main").scheduleTask(this, nextInterval);
					AMLog.logLama("LamaIntegrationSchedulerThread ::: Product ID -> "+productId+" Scheduled at -> "+nextInterval+" in milliseconds");
				}
			}
		}
		/**
		 * Returns true when the exchange should be polled now. Active skip rows for today's month
		 * and day decide first; only when there are none does the member's business-hour setting
		 * apply.
		 */
		private boolean getPollingStatus(int exchangeid,String memberid,int delayTime) {
	          LocalDate currentDate = LocalDate.now();
		      int month = currentDate.getMonthValue();
	          int day = currentDate.getDayOfMonth();
            boolean status = true;
            String type = null;
            int startHour = 0;
            int startMinute = 0;
            int endHour = 0;
            int endMinute = 0;
            int businessid = 0;
            PreparedStatement ps = null;
            PreparedStatement psRes = null;
            ResultSet rs = null;
            ResultSet res = null;
		try {
            // Matches on the numeric month and day of the month, so a rule recurs every year on
            // that date.
            ps = AMConnectionPool.getPreparedStatement("select type, STARTHOUR,STARTMINUTE,  ENDHOUR, ENDMINUTE from AM_LAMA_SKIP_POLL_INFO where month = ? and DATE = ? and EXCHANGEID= "+exchangeid+" and status = 'active'");
             ps.setInt(1, month);
	 ps.setInt(2, day);
	 rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()) {
        			// Any matching row turns the default to false, so polling happens only if a
        			// non-holiday row's time window contains the delayed current time.
        			status = false;
				type = rs.getString("type");
                        	// Holiday rows carry no usable window and block polling for the whole
                        	// day.
                        	if(!type.equals("Holiday")) {
                        	startHour = rs.getInt("STARTHOUR");
                        	startMinute = rs.getInt("STARTMINUTE");
                        	endHour = rs.getInt("ENDHOUR");
                        	endMinute = rs.getInt("ENDMINUTE");
                     		if(checkTimeWithinBusinessHour(startHour,startMinute,endHour,endMinute,delayTime)) {
					return true;
                     		}
                    	}
                }
		if(status) // when there is no days for monthandDay added for specific exchange, get BusinessId from AM_LAMA_DETAILS and check with in given businessday
		 	{
			psRes = AMConnectionPool.getPreparedStatement("select BUSINESSID from AM_LAMA_DETAILS where MEMBERID =?");
                        psRes.setString(1, memberid);  //No I18N
                        res = AMConnectionPool.executeQuery(psRes);
                        if(res.next()) {
                        	businessid = res.getInt("BUSINESSID"); //No i18N
                        }
                        // A missing member row or a zero business id leaves status true, so
                        // polling goes ahead.
                        if(businessid!=0) {
   		        return checkforBussinessHour(businessid, delayTime, false, new java.util.Date());
               		}
			}
                }
                catch(Exception e) {
			// On an exception the method returns whatever status held at that point.
			e.printStackTrace();
                }
		finally
			{
			  // Both statement pairs are closed here, including the one left unused when skip rows
			  // were found.
			  AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        		  AMConnectionPool.closeResultSetandPrepStmt(res,psRes);
			}	
              return status;	  
            }

        /**
         * Returns true when the date falls on one of the business hour's selected days and, unless
         * ischeckForDay is set, the delayed current time also lies inside its start and end times.
         */
        public static boolean checkforBussinessHour(long businessHourID, long delayTime,
                boolean ischeckForDay, Date date) {
            boolean isBHActive = false;
            try {

                Calendar c = Calendar.getInstance();
                c.setTime(date);
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes
                // the name array; for example, 4 gives "Wednesday".
                int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
                String[] daysNameCaseSensitive = { "Sunday", "Monday", "Tuesday",
                        "Wednesday", "Thursday", "Friday", "Saturday" };

                HashMap<String, String> timedetails = AMCacheHandler
                        .getBusinessHourDetails(businessHourID, date);
                if (timedetails == null) {
                    AMLog.logLama("No cache data available for BusinessHour details with ID ==> " + businessHourID);
                    return false;
                }

                int startHour = Integer.parseInt(timedetails.get("startHour"));
                int endHour = Integer.parseInt(timedetails.get("endHour"));
                int startMinute = Integer.parseInt(timedetails.get("startMinute"));
                int endMinute = Integer.parseInt(timedetails.get("endMinute"));
                String tempSelectedStr = timedetails.get("selectedDays");
                // A plain substring search on the selected-days string; a day that is absent
                // returns false.
                if (tempSelectedStr.indexOf(daysNameCaseSensitive[dayOfWeek - 1]) == -1) {
                    return isBHActive;
                }
                if (!ischeckForDay) {
                    isBHActive = checkTimeWithinBusinessHour(startHour, startMinute, endHour, endMinute, delayTime);
                }
                else {
                    isBHActive = true;
                }
            }
            catch (Exception e) {
                // Any failure, such as a missing or non-numeric time value, leaves the result
                // false.
                e.getMessage();
            }
            return isBHActive;
        }

        /**
         * Builds today's start and end times at whole minutes and tests the current time, shifted
         * back by delayTime minutes, against them.
         */
        public static boolean checkTimeWithinBusinessHour(int startHour,
                int startMinute, int endHour, int endMinute, long delayTime)
        {
            boolean isAlertSuppressed = false;

            Date startDate = new Date();
            startDate.setHours(startHour);
            startDate.setMinutes(startMinute);
            startDate.setSeconds(0);

            Date endDate = new Date();
            endDate.setHours(endHour);
            endDate.setMinutes(endMinute);
            endDate.setSeconds(0);

            long startTime = startDate.getTime();
            long endTime = endDate.getTime();
	    // With a 09:00 to 17:00 window and a delay of 15, a run at 09:10 tests 08:55 and returns
	    // false.
	    long currentTime = System.currentTimeMillis() - (delayTime*60*1000);

            // Both bounds are exclusive, so a time exactly at start or end does not count.
            if ((currentTime > startTime) && (currentTime < endTime)) {
                isAlertSuppressed = true;
            }
            return isAlertSuppressed;
        }
        
}
