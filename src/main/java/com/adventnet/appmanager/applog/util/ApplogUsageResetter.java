/*
 * Zeroes the monthly applog usage counters once a new calendar month has begun, and keeps itself
 * running through a named Scheduler. run compares the stored RESETTIME with the first instant of
 * the current month, resets when it is older, and always reschedules itself for the start of next
 * month. resetApplogUsage takes one path on the admin server and another on other servers.
 */
package com.adventnet.appmanager.applog.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;

public class ApplogUsageResetter implements Runnable {

    private Scheduler scheduler = null;

    public ApplogUsageResetter() {
        scheduler = Scheduler.getScheduler("ApplogUsageResetter");
    }

    @Override
    public void run() {
    	AMLog.logApplogAgent("ApplogUsageResetter run() :: Starting scheduler :: "+System.currentTimeMillis());
        long resetTime = getLastResetTime();
        // A -1 from getLastResetTime means the read failed or found no row, so no reset happens,
        // though the task still reschedules.
        if(resetTime != -1 && resetNow(resetTime)){
            resetApplogUsage();
            ApplogLicenseUtil.resetTaskScheduler(); 
        }
        scheduler.scheduleTask(this, System.currentTimeMillis() + getNextScheduleTime());
    }

    private boolean resetNow(long resetTime) {
    	// A RESETTIME written in an earlier month is below this month's start, so the reset runs;
    	// the reset then stores this month's start, so later runs in the same month return false.
    	if (resetTime < getMonthStartTime(false)) {
			return true;
		}
        return false;
    }

    private long getNextScheduleTime() {
        // Milliseconds until local midnight on the first of next month, in the JVM default time
        // zone.
        return getMonthStartTime(true) - System.currentTimeMillis();
    }
    
    public static long getMonthStartTime(boolean nextMonth) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.clear(Calendar.MINUTE);
        c.clear(Calendar.SECOND);
        c.clear(Calendar.MILLISECOND);
        // Day 1 with cleared time fields gives local midnight on the first of the current month;
        // adding one month rolls over into the next year after December.
        c.set(Calendar.DAY_OF_MONTH,1);
        if (nextMonth) {
            c.add(Calendar.MONTH, 1);
        }
        long time = c.getTimeInMillis();
        return time;
    }

    public static void resetApplogUsage() {
        PreparedStatement ps = null, ps1 = null, ps2 = null;
        try {
            String query;
            long monthStartTime = getMonthStartTime(false);
            // The admin server updates only rows with RESETTIME below this month's start, so
            // repeated calls leave rows already reset alone.
            if(EnterpriseUtil.isAdminServer()) {
            	query = "UPDATE AM_APPLOG_MAS_DETAILS SET USAGE=0,TRYNOW_USAGE=0,RESETTIME= ? WHERE RESETTIME< ?";
            	ps = AMConnectionPool.getPreparedStatement(query);
                ps.setLong(1, monthStartTime);
                ps.setLong(2, monthStartTime);
                AMConnectionPool.executeUpdateStmt(ps);
                ApplogUsage.resetLogUsageCache();
                return;
            }
            ApplogUsage.resetLogUsageCache();
            // This path filters by this server's id and hands the query and its typed parameters
            // to addUpdateQueryToFile; the two later updates have no WHERE clause.
            query = "UPDATE AM_APPLOG_MAS_DETAILS SET USAGE=0,TRYNOW_USAGE=0,RESETTIME=? WHERE SERVERID=? ";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, monthStartTime);
            ps.setLong(2, AMSecurityUtil.parseLong(EnterpriseUtil.getDistributedStartResourceId()));
            AMConnectionPool.executeUpdateStmt(ps);
            EnterpriseUtil.addUpdateQueryToFile(query, new String[]{String.valueOf(monthStartTime), String.valueOf(EnterpriseUtil.getDistributedStartResourceId())}, new String[]{"long", "long"});
            // Reset WM_APPLOG_LOGS_USAGE
            ps2 = AMConnectionPool.getPreparedStatement(
                    "UPDATE WM_APPLOG_LOGS_USAGE SET USAGE = 0, LAST_RESET_TIME = ?");
            ps2.setLong(1, monthStartTime);
            AMConnectionPool.executeUpdateStmt(ps2);
             // Reset AM_APPLOG_USAGE for applog
            query = "UPDATE AM_APPLOG_USAGE SET USAGE=0,TRYNOW_USAGE=0, RESETTIME=?";
            ps1 = AMConnectionPool.getPreparedStatement(query);
            ps1.setLong(1, monthStartTime);
            AMConnectionPool.executeUpdateStmt(ps1);

            AMLog.logApplogAgentInfo("ApplogUsageResetter :: resetUsageQuota() :: Successfully reset used quota ");
        } catch(Exception ex) {
            AMLog.logApplogAgentErr("ApplogUsageResetter :: resetUsageQuota() :: Failed to reset used quota ", ex);
        }finally {
        	AMConnectionPool.closePreparedStatement(ps); 
        	AMConnectionPool.closePreparedStatement(ps1);
        	AMConnectionPool.closePreparedStatement(ps2);
			}
    }    

    
    public static long getLastResetTime(){
        long resetTime = -1;
    	ResultSet rs = null;
    	try {
	    	// Only the first row is read, and with no WHERE clause the rows decide which one that
	    	// is.
	    	String query = "SELECT RESETTIME FROM AM_APPLOG_MAS_DETAILS";
	    	rs = AMConnectionPool.executeQueryStmt(query);
	    	if(rs.next()){
	    		resetTime = rs.getLong("RESETTIME");
	    	}
    	} catch (Exception ex) {
			AMLog.logApplogAgentErr("ApplogUsageResetter :: getLastResetTime() :: Failed to get last reset time ", ex);
		}finally {
			AMConnectionPool.closeResultSet(rs);
		}
        return resetTime;
    }
}
