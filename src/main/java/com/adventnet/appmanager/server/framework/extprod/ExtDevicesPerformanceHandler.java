/*
 * Provides an hourly scheduled task and a lookup of external device status. run does no work of
 * its own besides scheduling itself on the "main" scheduler again.
 * getExtResourceHealthAndAvaValues joins external device rows to managed objects by name and
 * returns each resource's availability and health status.
 */
package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.management.scheduler.Scheduler;

import java.sql.ResultSet;
import java.util.Date;
import java.util.Properties;

public class ExtDevicesPerformanceHandler extends Thread {

    @Override
    public void run(){
    	try {
    		Date date = new Date();			
			// run in every 1 hour.
			date = new Date(date.getTime() + (60*60*1000)); 			
			// Schedules this same object again one hour ahead, so the task repeats hourly.
			Scheduler.getScheduler("main").scheduleTask(this,date);    		
    	}catch (Exception exc) {
			exc.printStackTrace();
		}
    }

    /**
     * subQuery is placed as it stands inside the IN clause. Each row maps RESOURCEID to
     * "AVASTATUS,HEALTHSTATUS", and a later row for the same ID replaces an earlier one. On an
     * exception, the rows read so far are returned.
     */
    public static Properties getExtResourceHealthAndAvaValues(String subQuery) {
        Properties props = new Properties();
        ResultSet rs = null;
        try {
            String query = "select AM_ManagedObject.RESOURCEID, ExternalDeviceDetails.AVASTATUS, ExternalDeviceDetails.HEALTHSTATUS from ExternalDeviceDetails inner join AM_ManagedObject on AM_ManagedObject.RESOURCENAME = ExternalDeviceDetails.NAME where AM_ManagedObject.RESOURCEID in (" + subQuery + ")";
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs != null) {
                while(rs.next()) {
					// A null status column becomes the text "null" in the value because of string
					// concatenation.
					props.setProperty(rs.getString("RESOURCEID"), rs.getString("AVASTATUS")+","+rs.getString("HEALTHSTATUS"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }  finally {
            try {
                if (rs != null) {
                    AMConnectionPool.closeStatement(rs);               
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return props;
    }
}
