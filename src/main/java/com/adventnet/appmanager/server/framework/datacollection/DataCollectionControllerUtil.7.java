package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionBreakHandlerImpl;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.CalendarUtil;
import java.sql.ResultSet;
import java.sql.Time;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Set;

/**
 * Works out a maintenance status for one task id from the daily, weekly, custom and monthly
 * schedules stored in the database.
 */
public class DataCollectionControllerUtil {

	private static ArrayList maintenanceTable;
	private static Hashtable messageTable;
	/**
	 * Holds ids whose latest check found them under maintenance. Each check removes the id first
	 * and adds it back only when a window matches.
	 */
	public static Set<String> activeTasks;
	private static boolean islocked;

	/**
	 * Checks whether the maintenance task is currently active.
	 * 
	 * @return "1" when no maintenance applies, "2" when the task has no mapped
	 *         monitor, "3" when a custom maintenance has expired, "4" when under
	 *         maintenance
	 */
	public static String underMaintenanceTaskCheck(String resourceid, int attributeid, long collectiontime) {
		String underMaintenanceStatus = "1";
		long residLong = AMSecurityUtil.parseLong(resourceid);
		boolean noExpiredSatusForTask = false;
		// The id is removed before any check runs, so every early return below leaves it out of
		// activeTasks.
		activeTasks.remove(resourceid);

		// Polls every 200 ms until islocked clears, so the calling thread blocks for as long as
		// the flag stays set.
		while (islocked) {
			try {
				Thread.sleep(200L);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Also waits out a connection refresh, so the queries below are not sent while one is in
		// progress.
		while (AMConnectionBreakHandlerImpl.isRefreshInProgress()) {
			try {
				Thread.sleep(200L);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			// With no maintenance entries loaded, or if this check itself throws, the task counts
			// as not under maintenance.
			if (maintenanceTable == null || maintenanceTable.isEmpty()) {
				return "1";
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "1";
		}

		boolean undermaintenance = false;
		String type = "";

		ResultSet rs1 = null;
		ResultSet rs = null;
		AMConnectionPool cp = AMConnectionPool.getInstance();
		try {
			// The parsed long, not the raw string, is concatenated into the SQL.
			rs1 = cp.executeQueryStmt("select AM_ManagedObject.TYPE from AM_ManagedObject,AM_TASKIDRESOURCEIDMAPPER where "
					+ "AM_ManagedObject.RESOURCEID=AM_TASKIDRESOURCEIDMAPPER.RESOURCEID and AM_TASKIDRESOURCEIDMAPPER.TASKID=" + residLong);
			if (rs1.next()) {
				// An "HAI" type is treated as a group. A group with no child rows in
				// AM_PARENTCHILDMAPPER gets status "2", the same as a task with no mapped monitor.
				type = ("HAI".equals(rs1.getString("TYPE")))?"group":"";
				if(type.equals("group")){
					ResultSet rs2 = null;
					try{
						rs2 = cp.executeQueryStmt("select AM_TASKIDRESOURCEIDMAPPER.TASKID,AM_ManagedObject.RESOURCEID,AM_PARENTCHILDMAPPER.CHILDID from " +
								"AM_ManagedObject,AM_TASKIDRESOURCEIDMAPPER,AM_PARENTCHILDMAPPER where " +
								"AM_ManagedObject.RESOURCEID=AM_TASKIDRESOURCEIDMAPPER.RESOURCEID and " +
								"AM_ManagedObject.TYPE='HAI' and " +
								"AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID and " +
								"AM_TASKIDRESOURCEIDMAPPER.TASKID="+residLong);
						if(rs2.next()) {
							underMaintenanceStatus = "1";
						}else {
							underMaintenanceStatus = "2";
							activeTasks.remove(resourceid);
							return underMaintenanceStatus;
						}
					}catch(Exception e) {
						e.printStackTrace();
					}finally {
						cp.closeResultSet(rs2);
					}
				}

			} else {
				underMaintenanceStatus = "2";
				activeTasks.remove(resourceid);
				return underMaintenanceStatus;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cp.closeResultSet(rs1);
		}


		try {
			long creationtime = 0L ;
			// Monthly schedules (type 4) are left out here and read by the second query. Because
			// of the outer joins, only the columns of the row's own schedule table are filled.
			String query = "select AM_TASKIDRESOURCEIDMAPPER.TASKID, AM_TASKIDRESOURCEIDMAPPER.RESOURCEID, AM_MAINTENANCECONFIG.TASKNAME, " +
					"AM_MAINTENANCECONFIG.TYPE,AM_MAINTENANCECONFIG.TIMEZONE as TIMEZONE, " +
					"AM_DAILYMAINTENANCE.STARTTIME as DAILY_STARTTIME, " +
					"AM_DAILYMAINTENANCE.ENDTIME as DAILY_ENDTIME, " +
					"AM_DAILYMAINTENANCE.EFFECTFROMTIME as DAILY_EFFECTFROMTIME, " +
					"AM_WEEKLYMAINTENANCE.STARTDAY as WEEKLY_STARTDAY, " +
					"AM_WEEKLYMAINTENANCE.STARTTIME as WEEKLY_STARTTIME, " +
					"AM_WEEKLYMAINTENANCE.ENDDAY as WEEKLY_ENDDAY, " +
					"AM_WEEKLYMAINTENANCE.ENDTIME as WEEKLY_ENDTIME, " +
					"AM_CUSTOMMAINTENANCE.STARTTIME as CUSTOM_STARTTIME, " +
					"AM_CUSTOMMAINTENANCE.ENDTIME as CUSTOM_ENDTIME " +
					"from AM_TASKIDRESOURCEIDMAPPER, AM_MAINTENANCECONFIG " +
					"left outer join AM_DAILYMAINTENANCE on AM_DAILYMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID " +
					"left outer join AM_WEEKLYMAINTENANCE on AM_WEEKLYMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID " +
					"left outer join AM_CUSTOMMAINTENANCE on AM_CUSTOMMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID " +
					"where AM_MAINTENANCECONFIG.TASKID=AM_TASKIDRESOURCEIDMAPPER.TASKID and " +
					"AM_MAINTENANCECONFIG.STATUS=1 and " +
					"AM_TASKIDRESOURCEIDMAPPER.TASKID=" + residLong+" and AM_MAINTENANCECONFIG.TYPE not in('4') "+
					"order by AM_TASKIDRESOURCEIDMAPPER.TASKID";

			String timezone = null ;

			rs = cp.executeQueryStmt(query);
			while (rs.next()) {
				timezone = rs.getString("TIMEZONE") ;
				// All window checks compare against the current time in the task's own timezone.
				Calendar calendar = CalendarUtil.computeCurrentTime(timezone) ;

				/**
				 * Type 1->Daily
				 * Type 2->Weekly
				 * Type 3->Custom
				 */

				// Daily
				if(rs.getInt("TYPE")  == 1){
					try{
						Hashtable h = new Hashtable();
						if (((rs.getTimestamp("DAILY_EFFECTFROMTIME")).getTime()) < (calendar.getTimeInMillis())) {
							Calendar calendar1 = Calendar.getInstance();
							Calendar calendar2 = Calendar.getInstance();
							Time starttime = rs.getTime("DAILY_STARTTIME");
							Time endtime = rs.getTime("DAILY_ENDTIME");
							// If the start hour is later than the end hour, the window runs
							// overnight. For 22:00-02:00, at 01:30 the window is yesterday 22:00
							// to today 02:00, and at 23:00 it is today 22:00 to tomorrow 02:00.
							// Calendar is lenient, so DATE-1 on the 1st and DATE+1 on the last day
							// roll into the adjacent month.
							calendar1.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE),starttime.getHours(),starttime.getMinutes(),0);
							if (starttime.getHours() > endtime.getHours()) {
								if (endtime.getHours() > calendar.get(Calendar.HOUR_OF_DAY) || (endtime.getHours() == calendar.get(Calendar.HOUR_OF_DAY) && endtime.getMinutes() >= calendar.get(Calendar.MINUTE))) {
									calendar1.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),(calendar.get(Calendar.DATE)-1),starttime.getHours(),starttime.getMinutes(),0);
									calendar2.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE),endtime.getHours(),endtime.getMinutes(),0);
								} 
								else {
									calendar2.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),(calendar.get(Calendar.DATE)+1),endtime.getHours(),endtime.getMinutes(),0);
								}	
							}
							else if (starttime.getHours() == endtime.getHours()){
								// With the same hour and the start minute after the end minute,
								// e.g. 10:30-10:15, the window wraps almost a full day. Before
								// 10:30 it is taken as the window that began yesterday.
								if (starttime.getMinutes() > endtime.getMinutes()) {
									if( starttime.getHours() > calendar.get(Calendar.HOUR_OF_DAY) || (starttime.getHours() == calendar.get(Calendar.HOUR_OF_DAY) && starttime.getMinutes() > calendar.get(Calendar.MINUTE))) {
										calendar1.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),(calendar.get(Calendar.DATE)-1),starttime.getHours(),starttime.getMinutes(),0);
										calendar2.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE),endtime.getHours(),endtime.getMinutes(),0);
									}
									else {
										calendar2.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),(calendar.get(Calendar.DATE)+1),endtime.getHours(),endtime.getMinutes(),0);
									}
								}
								else {
									calendar2.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE),endtime.getHours(),endtime.getMinutes(),0);
								}
							}
							else {
								calendar2.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE),endtime.getHours(),endtime.getMinutes(),0);
							}
							// Both bounds are inclusive. The first matching row ends the loop with
							// status "4".
							if( calendar1.getTimeInMillis()<=calendar.getTimeInMillis() && calendar2.getTimeInMillis()>=calendar.getTimeInMillis()) 
							{
								undermaintenance = true;
								AMLog.debug("UNDER MAINTENANCE : For the Monitor : "+(resourceid) + "  started @ "+calendar1.getTime()+","+calendar1.getTimeInMillis()+" and completed @ "+calendar2.getTime()+","+calendar2.getTimeInMillis());
								underMaintenanceStatus = "4";
								activeTasks.add(resourceid);
								break;
							}
						}


					}catch(Exception e){
						e.printStackTrace();
					}
				}

				// Weekly
				else if(rs.getInt("TYPE") == 2) {
					try{
						// Day names map to Calendar.DAY_OF_WEEK numbers, Sunday=1 to Saturday=7.
						// An unknown name makes parseInt(null) throw, and the row is skipped.
						Hashtable h = new Hashtable();
						h.put("Sunday","1");
						h.put("Monday","2");
						h.put("Tuesday","3");
						h.put("Wednesday","4");
						h.put("Thursday","5");
						h.put("Friday","6");
						h.put("Saturday","7");

						Calendar calendar1 = Calendar.getInstance();
						Calendar calendar2 = Calendar.getInstance();
						Calendar calendar3 = Calendar.getInstance();
						Calendar calendar4 = Calendar.getInstance();
						
						boolean thisweek = true;
						Time starttime = rs.getTime("WEEKLY_STARTTIME");
						Time endtime = rs.getTime("WEEKLY_ENDTIME");
						String startday = rs.getString("WEEKLY_STARTDAY");
						String endday = rs.getString("WEEKLY_ENDDAY");

						int startday_int = Integer.parseInt((String)h.get(startday));
						int endday_int = Integer.parseInt((String)h.get(endday));

						calendar1 = CalendarUtil.getDateTimeOfWeek(startday_int,starttime.getHours(),starttime.getMinutes(),starttime.getSeconds());
						calendar2 = CalendarUtil.getDateTimeOfWeek(endday_int,endtime.getHours(),endtime.getMinutes(),endtime.getSeconds());
						
						// An end before the start means the window crosses the week boundary, e.g.
						// Saturday 22:00 to Sunday 02:00, so the end moves 7 days later.
						if(calendar1.getTimeInMillis() > calendar2.getTimeInMillis())	//When week rolls-over
							calendar2.add(Calendar.DATE, 7);
						
						// The same window shifted one week back is also tested, to cover a window
						// that opened in the previous week and is still open.
						calendar3 = (Calendar)calendar1.clone();
						calendar4 = (Calendar)calendar2.clone();
						calendar3.add(Calendar.DATE, -7);
						calendar4.add(Calendar.DATE, -7);
						
						if( calendar1.getTimeInMillis()<=calendar.getTimeInMillis() && calendar2.getTimeInMillis()>=calendar.getTimeInMillis()) 
						{
							undermaintenance = true;
							AMLog.debug("UNDER MAINTENANCE : For the Monitor : "+(resourceid) + "  started @ "+calendar1.getTime()+","+calendar1.getTimeInMillis()+" and completed @ "+calendar2.getTime()+","+calendar2.getTimeInMillis());
							underMaintenanceStatus = "4";
							activeTasks.add(resourceid);
						} 
						else if(calendar3.getTimeInMillis()<=calendar.getTimeInMillis() && calendar4.getTimeInMillis()>=calendar.getTimeInMillis())
						{
							undermaintenance = true;
							AMLog.debug("UNDER MAINTENANCE : For the Monitor : "+(resourceid) + "  started @ "+calendar3.getTime()+","+calendar3.getTimeInMillis()+" and completed @ "+calendar4.getTime()+","+calendar4.getTimeInMillis());
							underMaintenanceStatus = "4";
							activeTasks.add(resourceid);
							thisweek = false;
						}
						if(undermaintenance) break;
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				// Custom
				else if(rs.getInt("TYPE") == 3) {
					try{
						// An ended custom window sets "3" but scanning continues, so a later row
						// can still return "4".
						if( (rs.getTimestamp("CUSTOM_ENDTIME")).getTime() < calendar.getTimeInMillis()) 
						{
							underMaintenanceStatus = "3";	
							continue;
						}
						if( (rs.getTimestamp("CUSTOM_STARTTIME")).getTime() <= calendar.getTimeInMillis() && (rs.getTimestamp("CUSTOM_ENDTIME")).getTime() >= calendar.getTimeInMillis()) 
						{
							undermaintenance = true;
							AMLog.debug("UNDER MAINTENANCE : For the Monitor : "+(resourceid) + "  started @ "+rs.getTimestamp("CUSTOM_STARTTIME").getTime()+" and completed @ "+rs.getTimestamp("CUSTOM_ENDTIME").getTime());
							underMaintenanceStatus = "4";
							activeTasks.add(resourceid);
							break;
						}else if( rs.getTimestamp("CUSTOM_STARTTIME").getTime() > calendar.getTimeInMillis() ) 
						{
							// Records that some custom window lies in the future. Used at the end
							// to cancel an expired status.
							noExpiredSatusForTask=true;
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cp.closeResultSet(rs);
		}

		try {
			// The MySQL variant wraps the time columns in TIME() so that only the time of day is
			// read.
			String query = "select AM_MONTHLYMAINTENANCE.TASKID,RESOURCEID as RESID,TYPE,TIMEZONE, EFFECTFROMTIME,SCHEDULEDMONTHS,DATEWISE,LAST,STARTSON,STARTDAY,"
					+ "AMW.STARTTIME as WEEKWISESTARTTIME,ENDAFTER,AMW.ENDTIME as WEEKWISEENDTIME,"
					+ "AMD.STARTTIME as DATEWISESTARTTIME,AMD.ENDTIME as DATEWISEENDTIME,AMD.STARTDATE,AMD.ENDDATE from AM_TASKIDRESOURCEIDMAPPER,AM_MAINTENANCECONFIG,AM_MONTHLYMAINTENANCE "
					+ "left join AM_MONTHLYMAINTENANCE_WEEKWISE AMW on AMW.TASKID=AM_MONTHLYMAINTENANCE.TASKID "
					+ "left join  AM_MONTHLYMAINTENANCE_DATEWISE AMD on AMD.TASKID=AM_MONTHLYMAINTENANCE.TASKID "
					+ "where AM_MONTHLYMAINTENANCE.taskid=AM_MAINTENANCECONFIG.TASKID and "
					+ "AM_MAINTENANCECONFIG.TASKID=AM_TASKIDRESOURCEIDMAPPER.TASKID and "
					+ "AM_MAINTENANCECONFIG.TASKID=AM_MONTHLYMAINTENANCE.TASKID and "
					+ "AM_MAINTENANCECONFIG.STATUS=1 and " + "AM_MAINTENANCECONFIG.TYPE=4 and "
					+ "AM_TASKIDRESOURCEIDMAPPER.TASKID=" + residLong + " "
					+ "order by AM_TASKIDRESOURCEIDMAPPER.TASKID";
			if (DBQueryUtil.isMysql()) {
				query = "select AM_MONTHLYMAINTENANCE.TASKID,RESOURCEID as RESID,TYPE,TIMEZONE, EFFECTFROMTIME,SCHEDULEDMONTHS,DATEWISE,LAST,STARTSON,STARTDAY,"
						+ "TIME(AMW.STARTTIME) as WEEKWISESTARTTIME,ENDAFTER,TIME(AMW.ENDTIME) as WEEKWISEENDTIME,"
						+ "TIME(AMD.STARTTIME) as DATEWISESTARTTIME,TIME(AMD.ENDTIME) as DATEWISEENDTIME,AMD.STARTDATE,AMD.ENDDATE from AM_TASKIDRESOURCEIDMAPPER,AM_MAINTENANCECONFIG,AM_MONTHLYMAINTENANCE "
						+ "left join AM_MONTHLYMAINTENANCE_WEEKWISE AMW on AMW.TASKID=AM_MONTHLYMAINTENANCE.TASKID "
						+ "left join  AM_MONTHLYMAINTENANCE_DATEWISE AMD on AMD.TASKID=AM_MONTHLYMAINTENANCE.TASKID "
						+ "where AM_MONTHLYMAINTENANCE.taskid=AM_MAINTENANCECONFIG.TASKID and "
						+ "AM_MAINTENANCECONFIG.TASKID=AM_TASKIDRESOURCEIDMAPPER.TASKID and "
						+ "AM_MAINTENANCECONFIG.TASKID=AM_MONTHLYMAINTENANCE.TASKID and "
						+ "AM_MAINTENANCECONFIG.STATUS=1 and " + "AM_MAINTENANCECONFIG.TYPE=4 and "
						+ "AM_TASKIDRESOURCEIDMAPPER.TASKID=" + residLong + " "
						+ "order by AM_TASKIDRESOURCEIDMAPPER.TASKID";
			}

			String timezone = null;

			rs = cp.executeQueryStmt(query);
			while (rs.next()) {
				timezone = rs.getString("TIMEZONE");
				Calendar calendar = CalendarUtil.computeCurrentTime(timezone);
				Calendar calendar1 = null;
				Calendar calendar2 = null;

				if (rs.getInt("TYPE") == 4) {
					if (((rs.getTimestamp("EFFECTFROMTIME")).getTime()) <= (calendar.getTimeInMillis())) {
						String scheduledMonths = rs.getString("SCHEDULEDMONTHS");
						try {
							// SCHEDULEDMONTHS is read as one flag per month indexed by
							// Calendar.MONTH (0 = January); '1' enables the month. A string
							// shorter than the index throws, and the row is skipped.
							if (scheduledMonths.charAt(calendar.get(Calendar.MONTH)) == '1') {
								boolean startOverFlow=false;
								boolean endOverFlow=false;

								if (rs.getBoolean("DATEWISE")) { //case where DATEWISE is selected
									Time starttime = rs.getTime("DATEWISESTARTTIME");
									Time endtime = rs.getTime("DATEWISEENDTIME");
									int startdate_int = rs.getInt("STARTDATE");
									int enddate_int = rs.getInt("ENDDATE");

									// negative dates count back from the end of the month
									if(startdate_int<0 && enddate_int<0)
									{
										startdate_int=CalendarUtil.getMaxDays(Calendar.getInstance())+startdate_int+1;
										enddate_int=CalendarUtil.getMaxDays(Calendar.getInstance())+enddate_int+1;											
									}

									calendar1 = CalendarUtil.getDateTimeOfMonth(startdate_int, starttime.getHours(),	starttime.getMinutes(), starttime.getSeconds());
									// If the returned day differs from the requested date, that
									// date is treated as not existing this month.
									if(calendar1.get(Calendar.DATE)!=startdate_int)
										startOverFlow=true;

									calendar2 = CalendarUtil.getDateTimeOfMonth(enddate_int, endtime.getHours(),
											endtime.getMinutes(), endtime.getSeconds());
									if(calendar2.get(Calendar.DATE)!=enddate_int)                      
										endOverFlow=true;

									// Only the end overflowed, so the window is clamped to the
									// last moment of the start's month. A start overflow means the
									// row never matches.
									if(!startOverFlow && endOverFlow)
										calendar2=CalendarUtil.getMaxTimeStampInMonth(calendar1);

								} else {														//case where WEEKWISE is selected 
									Time starttime = rs.getTime("WEEKWISESTARTTIME");
									Time endtime = rs.getTime("WEEKWISEENDTIME");
									int startday_int = rs.getInt("STARTDAY");
									int endafter_int = rs.getInt("ENDAFTER");
									int startson_int = rs.getInt("STARTSON");

									calendar1 = Calendar.getInstance();
									// The start day comes from STARTDAY and STARTSON in the
									// current month and year. The end is computed from ENDAFTER.
									calendar1 = CalendarUtil.getDate(startday_int, startson_int,calendar1.get(Calendar.MONTH), calendar1.get(Calendar.YEAR));
									calendar1.set(Calendar.HOUR_OF_DAY, starttime.getHours());
									calendar1.set(Calendar.MINUTE, starttime.getMinutes());
									calendar2 = CalendarUtil.computeEndDate(calendar1, endafter_int, endtime.getHours(),
											endtime.getMinutes());

								}

								if ( ((!startOverFlow) && (calendar1.getTimeInMillis()) <= (calendar.getTimeInMillis())
										&& (calendar2.getTimeInMillis()) >= (calendar
										.getTimeInMillis()))) {
									undermaintenance = true;
									AMLog.debug("UNDER MAINTENANCE : For the Monitor : " + (resourceid) + "  started @ "
											+ calendar1.getTimeInMillis() + "," + calendar1.getTime()
											+ " and completed @ " + calendar2.getTimeInMillis() + ","
											+ calendar2.getTime());
									underMaintenanceStatus = "4";
									activeTasks.add(resourceid);
								}
								if (undermaintenance) {
									break;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cp.closeResultSet(rs);
		}
		// An expired custom window reports "1" instead of "3" when another custom window for the
		// task has yet to start.
		if(underMaintenanceStatus.equals("3") && noExpiredSatusForTask){
			underMaintenanceStatus = "1";
		}
		return underMaintenanceStatus;
	}

	/**
	 * Returns the "EndTime" entry of messageTable for the id, formatted as a medium date with a
	 * short time. Returns an empty string when the id is null or absent, or when any step throws.
	 */
	public static String getMaintenanceEndTime(String resourceid) {
		String message = "";
		try {
			if (resourceid != null && messageTable.containsKey(resourceid)) {
				Hashtable h = new Hashtable();
				h = (Hashtable) messageTable.get(resourceid);
				String endtime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
						.format(new Date(((Long)h.get("EndTime")).longValue()));
				message = endtime;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}

}
