/*
 * Copies every business-hours definition in AM_BUSINESSHOURSDETAILS into the sync queue for one
 * target server. Each row becomes a string map holding its name, description, working days, ID,
 * and a start and end hour and minute for each weekday. That map is passed to
 * MASSyncUtil.addTasktoSync as a post to the business-hours path. The result is true only when the
 * whole table is read and every row is queued without an exception.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.MASSyncUtil;
import com.adventnet.appmanager.util.SynchScheduledTask;

import java.sql.ResultSet;
import java.util.HashMap;

public class AddBusinessHourstoMAS implements SynchScheduledTask{
	/**
	 * Returns true for an empty table too, because the flag is set once after the loop rather than
	 * per row; serverid only travels into each queued task.
	 */
	@Override
	public boolean addScheduledTask(String serverid,int tasktype) {

		boolean isBusinessHourAdded=false;
		ResultSet rs=null;
		try{
			String query="select * from AM_BUSINESSHOURSDETAILS";
			rs=AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				HashMap<String,String> businessDetails = new HashMap<String,String>();
				businessDetails.put("name",rs.getString("NAME"));
				businessDetails.put("description",rs.getString("DESCRIPTION"));
				businessDetails.put("workingdays",rs.getString("SELECTEDDAYS"));
				// adminAPIRequest is the literal string true on every task, not a value read from
				// the table.
				businessDetails.put("adminAPIRequest","true");
				businessDetails.put("businessID", rs.getString("ID"));
				// The *STARTTIME and *ENDTIME columns fill the hour keys and the *MINUTE columns
				// fill the minute keys; a NULL column becomes a null map value.
				businessDetails.put("mondaystarthour",rs.getString("MONDAYSTARTTIME"));
				businessDetails.put("mondayendhour", rs.getString("MONDAYENDTIME"));
				businessDetails.put("mondaystartminute",rs.getString("MONDAYSTARTMINUTE"));
				businessDetails.put("mondayendminute", rs.getString("MONDAYENDMINUTE"));

				businessDetails.put("tuesdaystarthour",rs.getString("TUESDAYSTARTTIME"));
				businessDetails.put("tuesdayendhour", rs.getString("TUESDAYENDTIME"));
				businessDetails.put("tuesdaystartminute",rs.getString("TUESDAYSTARTMINUTE"));
				businessDetails.put("tuesdayendminute", rs.getString("TUESDAYENDMINUTE"));

				businessDetails.put("wednesdaystarthour",rs.getString("WEDNESDAYSTARTTIME"));
				businessDetails.put("wednesdayendhour", rs.getString("WEDNESDAYENDTIME"));
				businessDetails.put("wednesdaystartminute",rs.getString("WEDNESDAYSTARTMINUTE"));
				businessDetails.put("wednesdayendminute", rs.getString("WEDNESDAYENDMINUTE"));

				businessDetails.put("thursdaystarthour",rs.getString("THURSDAYSTARTTIME"));
				businessDetails.put("thursdayendhour", rs.getString("THURSDAYENDTIME"));
				businessDetails.put("thursdaystartminute",rs.getString("THURSDAYSTARTMINUTE"));
				businessDetails.put("thursdayendminute", rs.getString("THURSDAYENDMINUTE"));

				businessDetails.put("fridaystarthour",rs.getString("FRIDAYSTARTTIME"));
				businessDetails.put("fridayendhour", rs.getString("FRIDAYENDTIME"));
				businessDetails.put("fridaystartminute",rs.getString("FRIDAYSTARTMINUTE"));
				businessDetails.put("fridayendminute", rs.getString("FRIDAYENDMINUTE"));

				businessDetails.put("saturdaystarthour",rs.getString("SATURDAYSTARTTIME"));
				businessDetails.put("saturdayendhour", rs.getString("SATURDAYENDTIME"));
				businessDetails.put("saturdaystartminute",rs.getString("SATURDAYSTARTMINUTE"));
				businessDetails.put("saturdayendminute", rs.getString("SATURDAYENDMINUTE"));

				businessDetails.put("sundaystarthour",rs.getString("SUNDAYSTARTTIME"));
				businessDetails.put("sundayendhour", rs.getString("SUNDAYENDTIME"));
				businessDetails.put("sundaystartminute",rs.getString("SUNDAYSTARTMINUTE"));
				businessDetails.put("sundayendminute", rs.getString("SUNDAYENDMINUTE"));

				MASSyncUtil.addTasktoSync(businessDetails, "/AppManager/xml/businesshours", serverid, "post", 7, 1);
			}
			isBusinessHourAdded=true;
		}catch(Exception ex){
			// A failure partway through the rows returns false, but tasks already queued for
			// earlier rows are not withdrawn here.
			ex.printStackTrace();
			return isBusinessHourAdded;
		}finally {
			// rs is still null if the query itself throws, so only a result set that was opened
			// gets closed.
			if(rs!=null) {
				AMConnectionPool.closeResultSet(rs);
			}
		}
		return isBusinessHourAdded;
	}
}
