package com.adventnet.appmanager.server.framework.datacollection;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.CalendarUtil;
import com.adventnet.appmanager.util.DBUtil;
import java.sql.ResultSet;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Data collection helpers. underMaintenance works out whether a resource is
 * inside an active maintenance schedule (daily, weekly, custom or monthly),
 * records the schedule details, and clears or applies alerts to match.
 */
public class DataCollectionControllerUtil {
    
    /**
     * Only its emptiness is read here; when it is empty, nothing is under maintenance.
     */
    private static java.util.ArrayList maintenanceTable = null;
    /**
     * Maps a resource id to its current window: StartTime, EndTime, TaskName, TimeZone,
     * TaskDescription and, for zoned schedules, StartTimeInSelectedTimezone. A new match replaces
     * the old entry.
     */
    private static java.util.Hashtable messageTable = null;
    /**
     * underMaintenance waits while this is true.
     */
    private static boolean islocked = false;
	
	/**
	 * Holds the same detail tables as messageTable. Entries are added on a match; when nothing
	 * matches, only the queried resource's entry is removed.
	 */
	public static java.util.Hashtable resunderMaintenance = null;
	/**
     * This method is used to check the current resource is under
     * maintenance or not
     */
	public static boolean underMaintenance(String resourceid, int attributeid, long collectiontime, String resType) {
		// Canonical numeric form ("007" becomes "7"), so every table and cache below is keyed the
		// same way. A non-numeric id throws NumberFormatException out of the method.
		resourceid = String.valueOf(Integer.parseInt(resourceid));
		
		if(resType == null) {
			resType = DBUtil.getMonitorTypeforResourceID(Integer.parseInt(resourceid));
		}
		// Site24x7 monitors are never reported under maintenance, and no cache is touched for
		// them.
		if(resType != null && resType.contains("Site24x7")) { //No I18N
				return false;
		}
		
		boolean isDataCollectionCall = false;
		boolean isDcDuringMaintenance = false;
		String name = Thread.currentThread().getName();
		// Only a call with both a collection time and an attribute counts as data collection. Its
		// id is dropped from dataCollectionResourceId here and added back at the end only if a
		// schedule allows collection during maintenance.
		if (collectiontime > 0 && attributeid > 0) {
			isDataCollectionCall = true;
			if (AMCacheHandler.dataCollectionResourceId.contains(resourceid)) {
				AMCacheHandler.dataCollectionResourceId.remove(resourceid);
			}
			AMCacheHandler.setDcResourceIdVsThreadNameCache(resourceid, name);
		}
		boolean isConnectionRefreshed = false;
		if(name!=null){
			// Threads on http-nio or https-jsse-nio connectors never wait for a pool refresh;
			// other threads poll every 200 ms until it ends.
			if((!name.contains("http-nio")) && (!name.contains("https-jsse-nio"))){
				while (AMConnectionPool.isRefreshInProgress()) {
					isConnectionRefreshed = true;
					try {
						Thread.sleep(200l);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		if(isConnectionRefreshed) {
			com.adventnet.appmanager.logging.AMLog.logDowntimeScheduler("under maintenance process has been started after connection refresh for the resourceId : "+resourceid);
		}
		// Waits in 200 ms steps while islocked is set.
		while (islocked) {
			try {
				Thread.sleep(200l);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			// An empty maintenanceTable takes the resource off underMaintenanceList. A null one is
			// caught and also returns false, but leaves that list as it is.
			if (maintenanceTable.isEmpty()){
				if (AMCacheHandler.underMaintenanceList != null) {
					AMCacheHandler.underMaintenanceList.remove(resourceid);
				}
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		boolean undermaintenance = false;
		boolean isDataCollection = false; 
		ResultSet rs = null;
		AMConnectionPool.getInstance();
		String attributeid_health = null;
		String timezone = null;
		try {
			long creationtime = 0;
			// Each row with a parent adds the parent to gruoparray, or the resource itself for
			// Process and Service types, so schedules on those ids apply here too. For those two
			// types attributeid becomes 731 or the row's attribute minus one (702 gives 701). The
			// threshold call at the end uses this changed value.
			String querysubgroup = "select PARENTID ,RESOURCEID ,CREATIONTIME ,ATTRIBUTEID, RESOURCETYPE from AM_ATTRIBUTES,AM_ManagedObject left outer join AM_PARENTCHILDMAPPER on RESOURCEID=CHILDID where AM_ManagedObject.RESOURCEID=" + resourceid + " and AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE and (AM_ATTRIBUTES.TYPE=2 or AM_ATTRIBUTES.ATTRIBUTEID=731)"; //No I18N
			Vector gruoparray = new Vector();
			rs = AMConnectionPool.executeQueryStmt(querysubgroup);
			while (rs.next()) {
				// creationtime and attributeid_health keep the values of the last row read.
				creationtime = rs.getLong("CREATIONTIME");
				attributeid_health = rs.getString("ATTRIBUTEID");
				if (rs.getString("PARENTID") != null && !rs.getString("PARENTID").trim().equalsIgnoreCase("null")) {
					if(rs.getString("RESOURCETYPE").equals("Process")||rs.getString("RESOURCETYPE").equals("Service")){
						gruoparray.addElement(rs.getString("RESOURCEID"));
						if(rs.getString("ATTRIBUTEID").equals("731")){
							attributeid=Integer.parseInt(rs.getString("ATTRIBUTEID"));
						}else{
							attributeid = Integer.parseInt(attributeid_health) - 1;
						}					
					}else
						gruoparray.addElement(rs.getString("PARENTID"));
				}
				// 2200 is remapped the same way, to the row's attribute minus one.
				if (attributeid == 2200){
					attributeid = Integer.parseInt(attributeid_health) - 1;
					com.adventnet.appmanager.logging.AMLog.logDowntimeScheduler("under maintenance method has been called for resid : "+resourceid+"attributeid "+attributeid);
				}
			}
			AMConnectionPool.closeResultSet(rs);
			String groupidstring = "";
			// With no parent rows, the filter matches the resource alone.
			if (!gruoparray.isEmpty()) {
				groupidstring = "or " + DBUtil.getConditionForLongColumn("AM_TASKIDRESOURCEIDMAPPER.RESOURCEID", gruoparray); 
			}

			// Only active schedules (STATUS=1) on the resource or on an id in gruoparray are read;
			// monthly ones (TYPE 4) come from the second query. Rows with DATACOLLECTION=1 come
			// first, and every branch stops at its first matching window, so a schedule that keeps
			// collection running wins when several match.
			String query = 
					"select AM_TASKIDRESOURCEIDMAPPER.TASKID, AM_TASKIDRESOURCEIDMAPPER.RESOURCEID as RESID, " + //No I18N
					"AM_MAINTENANCECONFIG.TASKNAME, AM_MAINTENANCECONFIG.TASKDESCRIPTION, AM_MAINTENANCECONFIG.TYPE, AM_MAINTENANCECONFIG.TIMEZONE as TIMEZONE, AM_MAINTENANCECONFIG.DATACOLLECTION as DATACOLLECTION ," + //No I18N
					"AM_DAILYMAINTENANCE.STARTTIME as DAILY_STARTTIME, AM_DAILYMAINTENANCE.ENDTIME as DAILY_ENDTIME, AM_DAILYMAINTENANCE.EFFECTFROMTIME as DAILY_EFFECTFROMTIME, " + //No I18N
					"AM_WEEKLYMAINTENANCE.STARTDAY as WEEKLY_STARTDAY, AM_WEEKLYMAINTENANCE.STARTTIME as WEEKLY_STARTTIME, " + //No I18N
					"AM_WEEKLYMAINTENANCE.ENDDAY as WEEKLY_ENDDAY, AM_WEEKLYMAINTENANCE.ENDTIME as WEEKLY_ENDTIME, " + //NO I18N
					"AM_CUSTOMMAINTENANCE.STARTTIME as CUSTOM_STARTTIME, AM_CUSTOMMAINTENANCE.ENDTIME as CUSTOM_ENDTIME " + //No I18N
					"from AM_TASKIDRESOURCEIDMAPPER, AM_MAINTENANCECONFIG " + //No I18N
					"left outer join AM_DAILYMAINTENANCE on AM_DAILYMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID " + //No I18N
					"left outer join AM_WEEKLYMAINTENANCE on AM_WEEKLYMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID " + //No I18N 
					"left outer join AM_CUSTOMMAINTENANCE on AM_CUSTOMMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID " + //No I18N
					"where AM_MAINTENANCECONFIG.TASKID=AM_TASKIDRESOURCEIDMAPPER.TASKID and AM_MAINTENANCECONFIG.STATUS=1 " + //No I18N
					"and AM_MAINTENANCECONFIG.TYPE not in('4') " + //No I18N
					"and (AM_TASKIDRESOURCEIDMAPPER.RESOURCEID="+resourceid+" "+groupidstring+") order by AM_MAINTENANCECONFIG.DATACOLLECTION DESC";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				timezone = rs.getString("TIMEZONE"); //No I18N
				// Now is computed for each row in that schedule's zone.
				Calendar calendar = CalendarUtil.computeCurrentTime(timezone);
				String resid = rs.getString("RESID"); //No I18N
				if (rs.getInt("TYPE") == 1) {
					try {
						Hashtable h = new Hashtable();
							// A daily schedule counts only once its effective-from time has
							// passed.
							if(rs.getTimestamp("DAILY_EFFECTFROMTIME").getTime()<calendar.getTimeInMillis()){
								Calendar calendar1 = Calendar.getInstance();
								Calendar calendar2 = Calendar.getInstance();
								Time starttime = rs.getTime("DAILY_STARTTIME");
								Time endtime = rs.getTime("DAILY_ENDTIME");
								calendar1.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),starttime.getHours(),starttime.getMinutes(),0);
								// Builds the window that contains or follows now. When the start
								// hour is later than the end hour the window crosses midnight. For
								// 22:00-06:00 at 03:00 it runs from yesterday 22:00 to today
								// 06:00; at 23:00 it runs from today 22:00 to tomorrow 06:00.
								// Calendar is lenient, so DATE-1 and DATE+1 roll over month and
								// year ends.
								if(starttime.getHours()>endtime.getHours()){
									if(endtime.getHours()>calendar.get(Calendar.HOUR_OF_DAY) || (endtime.getHours()==calendar.get(Calendar.HOUR_OF_DAY) && endtime.getMinutes()>=calendar.get(Calendar.MINUTE))){
										calendar1.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)-1,starttime.getHours(),starttime.getMinutes(),0);
										calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),endtime.getHours(),endtime.getMinutes(),0);
									}else{
										calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)+1,endtime.getHours(),endtime.getMinutes(),0);	
									}	
								}else if(starttime.getHours()==endtime.getHours()){
									// The same hour with a later start minute, e.g. 10:50-10:10,
									// also crosses midnight. Here the day is picked by comparing
									// now with the start, so at 10:30 the window is yesterday
									// 10:50 to today 10:10 and does not contain now.
									if(starttime.getMinutes()>endtime.getMinutes()){
										if(starttime.getHours()>calendar.get(Calendar.HOUR_OF_DAY) || (starttime.getHours()==calendar.get(Calendar.HOUR_OF_DAY) && starttime.getMinutes()>calendar.get(Calendar.MINUTE)) ){
											calendar1.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)-1,starttime.getHours(),starttime.getMinutes(),0);
											calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),endtime.getHours(),endtime.getMinutes(),0);
										}else{
											calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)+1,endtime.getHours(),endtime.getMinutes(),0);
										}	
									}else{
										calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),endtime.getHours(),endtime.getMinutes(),0);
									}
								}else{
									calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),endtime.getHours(),endtime.getMinutes(),0);
								}
								calendar1.set(Calendar.MILLISECOND, 0);
								calendar2.set(Calendar.MILLISECOND, 0);
								/*Daily Constraint checking*/
								if(!(calendar1.getTimeInMillis()>calendar.getTimeInMillis()|| calendar2.getTimeInMillis()<calendar.getTimeInMillis())){
									undermaintenance = true;
									com.adventnet.appmanager.logging.AMLog.logDowntimeScheduler("UNDER MAINTENANCE : For the Monitor : "+resourceid+"  started @ "+calendar1.getTime()+","+calendar1.getTimeInMillis()+" and completed @ "+calendar2.getTime()+","+calendar2.getTimeInMillis());
									try {
										String temp = "";
										if (messageTable.containsKey(resourceid)) {
											messageTable.remove(resourceid);
										}
										// StartTime ends up as the latest of the window start,
										// DAILY_EFFECTFROMTIME and CREATIONTIME. For example, a
										// window from 22:00, effective from 23:00, on a resource
										// created at 23:30 gives 23:30.
										if (rs.getTimestamp("DAILY_EFFECTFROMTIME").getTime() < calendar1.getTimeInMillis()) {
											if (creationtime < calendar1.getTimeInMillis()) {
												if ((timezone != null) && !("null".equals(timezone))) {
													SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
													formatter.setTimeZone(TimeZone.getTimeZone(timezone));
													// Reads the window start's wall-clock text as a time
													// in the schedule's zone. StartTime gets that
													// instant and StartTimeInSelectedTimezone gets the
													// unconverted value. parse(String) does not need the
													// whole text, so the fraction that
													// Timestamp.toString() appends is left unread. A
													// TIMEZONE holding the text "null" is treated like
													// no zone.
													formatter.parse(new Timestamp(calendar1.getTimeInMillis()).toString());
													formatter.setTimeZone(TimeZone.getDefault());
													h.put("StartTime", formatter.getCalendar().getTimeInMillis());
													h.put("StartTimeInSelectedTimezone",new Long(calendar1.getTimeInMillis()));
												} else {
													h.put("StartTime", new Long(calendar1.getTimeInMillis()));
												}
											} else {
												h.put("StartTime", creationtime);
											}
										} else {
											if ((rs.getTimestamp("DAILY_EFFECTFROMTIME").getTime() < creationtime)) {
												h.put("StartTime", creationtime);
											} else {
												if ((timezone != null) && !("null".equals(timezone))) {
													SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
													formatter.setTimeZone(TimeZone.getTimeZone(timezone));
													formatter.parse(rs.getTimestamp("DAILY_EFFECTFROMTIME").toString());
													formatter.setTimeZone(TimeZone.getDefault());
													h.put("StartTime", formatter.getCalendar().getTimeInMillis());
													h.put("StartTimeInSelectedTimezone",rs.getTimestamp("DAILY_EFFECTFROMTIME").getTime());
												} else {
													h.put("StartTime", rs.getTimestamp("DAILY_EFFECTFROMTIME").getTime());

												}
											}
										}
										h.put("EndTime", new Long(calendar2.getTimeInMillis()));
										h.put("TaskName", rs.getString("TASKNAME")); //No I18N
										h.put("TimeZone", (timezone != null && !"null".equals(timezone)) ? timezone : ""); //No I18N
										h.put("TaskDescription", rs.getString("TASKDESCRIPTION")); //No I18N
										
										// The entry is stored under both the matched id (possibly
										// a parent) and the queried resource.
										messageTable.put(resid, h);
										messageTable.put(resourceid, h);
										resunderMaintenance.put(resid, h);
										resunderMaintenance.put(resourceid, h);
										checkMaintenance(resourceid,messageTable,undermaintenance);
										checkMaintenance(resid,messageTable,undermaintenance);
										
										isDataCollection = (rs.getInt("DATACOLLECTION") == 1);
										if (isDataCollection && isDataCollectionCall) {
											isDcDuringMaintenance = true;
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									// The first matching daily window ends the loop, even if
									// recording it failed.
									break;
								}
							}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(rs.getInt("TYPE") == 2) {
					try {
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
							Time starttime = rs.getTime("WEEKLY_STARTTIME");
							Time endtime = rs.getTime("WEEKLY_ENDTIME");
							String startday = rs.getString("WEEKLY_STARTDAY");
							String endday = rs.getString("WEEKLY_ENDDAY");
							
							// Day names map to Calendar.DAY_OF_WEEK values, Sunday=1 to
							// Saturday=7. A name not in the table gives null, parseInt throws, and
							// the outer catch skips the row.
							int startday_int = Integer.parseInt((String)h.get(startday));
							int endday_int = Integer.parseInt((String)h.get(endday));
							
							// DAY_OF_WEEK is set within the current week of a calendar in the JVM
							// default zone, not the schedule's zone.
							calendar1.set(Calendar.DAY_OF_WEEK,startday_int);
							calendar1.set(Calendar.HOUR_OF_DAY, starttime.getHours());
							calendar1.set(Calendar.MINUTE, starttime.getMinutes());
							calendar1.set(Calendar.SECOND, starttime.getSeconds());
							calendar1.set(Calendar.MILLISECOND, 0);
							calendar2.set(Calendar.DAY_OF_WEEK,endday_int);
							calendar2.set(Calendar.HOUR_OF_DAY, endtime.getHours());
							calendar2.set(Calendar.MINUTE, endtime.getMinutes());
							calendar2.set(Calendar.SECOND, endtime.getSeconds());
							calendar2.set(Calendar.MILLISECOND, 0);
							// A window that wraps past the week's end has its end pushed on by a
							// week. The copy one week earlier (calendar3/calendar4) is checked
							// next, so a wrapping window that began last week is still found.
							if(calendar1.getTimeInMillis() > calendar2.getTimeInMillis()){
								calendar2.add(Calendar.DAY_OF_MONTH, 7);
							}
							calendar3 = (Calendar)calendar1.clone();
							calendar4 = (Calendar)calendar2.clone();
							calendar3.add(Calendar.DAY_OF_MONTH,-7);
							calendar4.add(Calendar.DAY_OF_MONTH,-7);
							
							boolean thisweek = true;
							if(!(calendar1.getTimeInMillis()>calendar.getTimeInMillis() || calendar2.getTimeInMillis()<calendar.getTimeInMillis())){
								undermaintenance = true;
						 		com.adventnet.appmanager.logging.AMLog.logDowntimeScheduler("UNDER MAINTENANCE : For the Monitor : "+resourceid+"  started @ "+calendar1.getTime()+","+calendar1.getTimeInMillis()+" and completed @ "+calendar2.getTime()+","+calendar2.getTimeInMillis());
							}
							 else if(!(calendar3.getTimeInMillis()>calendar.getTimeInMillis() || calendar4.getTimeInMillis()<calendar.getTimeInMillis())){
								 undermaintenance = true;
								 com.adventnet.appmanager.logging.AMLog.logDowntimeScheduler("UNDER MAINTENANCE : For the Monitor : "+resourceid+"  started @ "+calendar3.getTime()+","+calendar3.getTimeInMillis()+" and completed @ "+calendar4.getTime()+","+calendar4.getTimeInMillis());
								 thisweek = false;
							}
							if(undermaintenance){
								try {
									Hashtable table = new Hashtable();
									if (messageTable.containsKey(resourceid)) {
										messageTable.remove(resourceid);
									}
									if(thisweek){
										// The weekly StartTime is the later of the window start
										// and CREATIONTIME.
										if (calendar1.getTimeInMillis() < creationtime) {
											table.put("StartTime",creationtime);
										} else {
											if ((timezone != null) && !("null".equals(timezone))) {
												SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
												formatter.setTimeZone(TimeZone.getTimeZone(timezone));
												formatter.parse(new Timestamp(calendar1.getTimeInMillis()).toString());
												formatter.setTimeZone(TimeZone.getDefault());
												table.put("StartTime", formatter.getCalendar().getTimeInMillis());
												table.put("StartTimeInSelectedTimezone",new Long(calendar1.getTimeInMillis()));
											} else {
												table.put("StartTime",new Long(calendar1.getTimeInMillis()));
											}
										}
										table.put("EndTime",new Long(calendar2.getTimeInMillis()));
									}
									else{
										if (calendar3.getTimeInMillis() < creationtime) {
											table.put("StartTime",creationtime);
										} else {
											if ((timezone != null) && !("null".equals(timezone))) {
												SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
												formatter.setTimeZone(TimeZone.getTimeZone(timezone));
												formatter.parse(new Timestamp(calendar3.getTimeInMillis()).toString());
												formatter.setTimeZone(TimeZone.getDefault());
												table.put("StartTime", formatter.getCalendar().getTimeInMillis());
												table.put("StartTimeInSelectedTimezone",new Long(calendar3.getTimeInMillis()));
											} else {
												table.put("StartTime", new Long(calendar3.getTimeInMillis()));
											}	
										}
										table.put("EndTime",new Long(calendar4.getTimeInMillis()));
									}
									table.put("TaskName", rs.getString("TASKNAME")); //No I18N
									table.put("TimeZone", (timezone != null && !"null".equals(timezone)) ? timezone : ""); //No I18N
									table.put("TaskDescription", rs.getString("TASKDESCRIPTION")); //No I18N

									messageTable.put(resourceid, table);
									messageTable.put(resid, table);
									resunderMaintenance.put(resourceid, table);
									resunderMaintenance.put(resid, table);
									checkMaintenance(resourceid,messageTable,undermaintenance);
									checkMaintenance(resid,messageTable,undermaintenance);
									
									isDataCollection = (rs.getInt("DATACOLLECTION") == 1);
									if (isDataCollection && isDataCollectionCall) {
										isDcDuringMaintenance = true;
									}
								} catch (Exception e) {
									e.printStackTrace();
									continue;
								}
								break;
							}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (rs.getInt("TYPE") == 3) {
					try {
						// Custom windows are absolute timestamps, inclusive at both ends. The
						// zoned StartTime parses the column's stored text.
						if(!(rs.getTimestamp("CUSTOM_STARTTIME").getTime() > calendar.getTimeInMillis() || rs.getTimestamp("CUSTOM_ENDTIME").getTime() < calendar.getTimeInMillis())){
							undermaintenance = true;
							com.adventnet.appmanager.logging.AMLog.logDowntimeScheduler("UNDER MAINTENANCE : For the Monitor : "+resourceid+"  started @ "+new java.util.Date(rs.getTimestamp("CUSTOM_STARTTIME").getTime())+",,"+rs.getTimestamp("CUSTOM_STARTTIME").getTime()+" and completed @ "+new java.util.Date(rs.getTimestamp("CUSTOM_ENDTIME").getTime())+","+rs.getTimestamp("CUSTOM_ENDTIME").getTime());
							try {
								Hashtable h = new Hashtable();
								if (messageTable.containsKey(resourceid)) {
									messageTable.remove(resourceid);
								}
								
								if (rs.getTimestamp("CUSTOM_STARTTIME").getTime() > creationtime) {
									if ((timezone != null) && !("null".equals(timezone))) {
										SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										formatter.setTimeZone(TimeZone.getTimeZone(timezone));
										formatter.parse(rs.getString("CUSTOM_STARTTIME"));
										formatter.setTimeZone(TimeZone.getDefault());
										h.put("StartTime",formatter.getCalendar().getTimeInMillis());
										h.put("StartTimeInSelectedTimezone",new Long(rs.getTimestamp("CUSTOM_STARTTIME").getTime()));
									} else {
										h.put("StartTime",new Long(rs.getTimestamp("CUSTOM_STARTTIME").getTime()));
									}
								} else {
									h.put("StartTime", creationtime);
								}
								h.put("EndTime",new Long(rs.getTimestamp("CUSTOM_ENDTIME").getTime()));
								h.put("TaskName", rs.getString("TASKNAME")); //No I18N
								h.put("TimeZone", (timezone != null && !"null".equals(timezone)) ? timezone : ""); //No I18N
								h.put("TaskDescription", rs.getString("TASKDESCRIPTION")); //No I18N
								
								messageTable.put(resourceid, h);
								messageTable.put(resid, h);
								resunderMaintenance.put(resourceid, h);
								resunderMaintenance.put(resid, h);
								checkMaintenance(resourceid,messageTable,undermaintenance);
								checkMaintenance(resid,messageTable,undermaintenance);
								
								isDataCollection = (rs.getInt("DATACOLLECTION") == 1);
								if (isDataCollection && isDataCollectionCall) {
									isDcDuringMaintenance = true;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					continue;
				}
			}
			
			// During a data collection call, a matched schedule with DATACOLLECTION=1 means
			// collection goes on. The method then returns false, while isDcDuringMaintenance still
			// drives the alert handling below.
			if(isDataCollection && isDataCollectionCall) {
				undermaintenance = false;
			}
			
			AMConnectionPool.closeResultSet(rs);
			rs = null;
			query = 
					"select AM_MONTHLYMAINTENANCE.TASKID,TASKNAME,TASKDESCRIPTION,RESOURCEID as RESID,AM_MAINTENANCECONFIG.DATACOLLECTION as DATACOLLECTION,"+ //No I18N
					"TYPE,TIMEZONE, "+ //No I18N
					"EFFECTFROMTIME,SCHEDULEDMONTHS,DATEWISE,LAST,STARTSON,STARTDAY,AMW.STARTTIME as WEEKWISESTARTTIME,ENDAFTER,AMW.ENDTIME as WEEKWISEENDTIME,AMD.STARTTIME as DATEWISESTARTTIME,AMD.ENDTIME as DATEWISEENDTIME,AMD.STARTDATE,AMD.ENDDATE "+ //No I18N
					"from AM_TASKIDRESOURCEIDMAPPER,AM_MAINTENANCECONFIG,AM_MONTHLYMAINTENANCE "+ //No I18N
					"left join AM_MONTHLYMAINTENANCE_WEEKWISE AMW on AMW.TASKID=AM_MONTHLYMAINTENANCE.TASKID "+ //No I18N
					"left join  AM_MONTHLYMAINTENANCE_DATEWISE AMD on AMD.TASKID=AM_MONTHLYMAINTENANCE.TASKID "+ //No I18N
					"where AM_MONTHLYMAINTENANCE.taskid=AM_MAINTENANCECONFIG.TASKID and AM_MAINTENANCECONFIG.TYPE=4 "+ //No I18N
					"and AM_MAINTENANCECONFIG.TASKID=AM_TASKIDRESOURCEIDMAPPER.TASKID and AM_MAINTENANCECONFIG.TASKID=AM_MONTHLYMAINTENANCE.TASKID "+ //No I18N
					"and AM_MAINTENANCECONFIG.STATUS=1 and (AM_TASKIDRESOURCEIDMAPPER.RESOURCEID="+resourceid+" "+groupidstring+") order by AM_MAINTENANCECONFIG.DATACOLLECTION DESC" ;

			// TIME() keeps only the time of day of the four window columns; otherwise the query is
			// unchanged.
			if (DBQueryUtil.isMysql()) {
		    	query = 
		    			"select AM_MONTHLYMAINTENANCE.TASKID,TASKNAME,TASKDESCRIPTION,RESOURCEID as RESID,AM_MAINTENANCECONFIG.DATACOLLECTION as DATACOLLECTION,"+ //No I18N
		    			"TYPE,TIMEZONE, "+ //No I18N
		    			"EFFECTFROMTIME,SCHEDULEDMONTHS,DATEWISE,LAST,STARTSON,STARTDAY,TIME(AMW.STARTTIME) as WEEKWISESTARTTIME,ENDAFTER,TIME(AMW.ENDTIME) as WEEKWISEENDTIME,TIME(AMD.STARTTIME) as DATEWISESTARTTIME,TIME(AMD.ENDTIME) as DATEWISEENDTIME,AMD.STARTDATE,AMD.ENDDATE "+ //No I18N
		    			"from AM_TASKIDRESOURCEIDMAPPER,AM_MAINTENANCECONFIG,AM_MONTHLYMAINTENANCE "+ //No I18N
		    			"left join AM_MONTHLYMAINTENANCE_WEEKWISE AMW on AMW.TASKID=AM_MONTHLYMAINTENANCE.TASKID "+ //No I18N
		    			"left join  AM_MONTHLYMAINTENANCE_DATEWISE AMD on AMD.TASKID=AM_MONTHLYMAINTENANCE.TASKID "+ //No I18N
		    			"where AM_MONTHLYMAINTENANCE.taskid=AM_MAINTENANCECONFIG.TASKID and AM_MAINTENANCECONFIG.TYPE=4 "+ //No I18N
		    			"and AM_MAINTENANCECONFIG.TASKID=AM_TASKIDRESOURCEIDMAPPER.TASKID and AM_MAINTENANCECONFIG.TASKID=AM_MONTHLYMAINTENANCE.TASKID "+ //No I18N
		    			"and AM_MAINTENANCECONFIG.STATUS=1 and (AM_TASKIDRESOURCEIDMAPPER.RESOURCEID="+resourceid+" "+groupidstring+") order by AM_MAINTENANCECONFIG.DATACOLLECTION DESC" ;
			}
			
			rs = AMConnectionPool.executeQueryStmt(query);
	    	while(rs.next()) {
	    		// Skips monthly rows once the answer is settled. During a data collection call, a
	    		// match without DATACOLLECTION=1 does not settle it, so a monthly schedule that
	    		// allows collection can still set isDcDuringMaintenance.
	    		if((isDcDuringMaintenance || !isDataCollectionCall) && undermaintenance) {
	    			break;
	    		}
	    		timezone = rs.getString("TIMEZONE");
	    		Calendar calendar = CalendarUtil.computeCurrentTime(timezone);
	    		String resid=rs.getString("RESID"); //No I18N
	    		Calendar calendar1 = null;
				Calendar calendar2 = null;
				boolean isMonthlySceduled = false;
				if(rs.getInt("TYPE") == 4){
					// EFFECTFROMTIME only gates the row; a later effective time can still become
					// StartTime below.
					if(rs.getTimestamp("EFFECTFROMTIME").getTime()<=calendar.getTimeInMillis()){
						String scheduledMonths = rs.getString("SCHEDULEDMONTHS");
						try{
							// SCHEDULEDMONTHS holds one flag per month, indexed by Calendar.MONTH
							// (0 = January). A null or too-short value throws, and the catch below
							// skips the row.
							if(scheduledMonths.charAt(calendar.get(Calendar.MONTH))=='1'){
								boolean startOverFlow = false;
								boolean endOverFlow = false;
								if(rs.getBoolean("DATEWISE")){
									Time starttime = rs.getTime("DATEWISESTARTTIME");
									Time endtime = rs.getTime("DATEWISEENDTIME");
									int startdate_int = rs.getInt("STARTDATE");
									int enddate_int = rs.getInt("ENDDATE");
									
									// Negative dates count back from the month's end, but only
									// when both are negative. In a 30-day month -1 becomes 30 and
									// -3 becomes 28. The day count comes from the default zone's
									// current month.
									if(startdate_int < 0 && enddate_int < 0) {
										startdate_int = CalendarUtil.getMaxDays(Calendar.getInstance())+ startdate_int + 1;
										enddate_int = CalendarUtil.getMaxDays(Calendar.getInstance())+ enddate_int + 1;
									}
									calendar1 = CalendarUtil.getDateTimeOfMonth(startdate_int,starttime.getHours(),starttime.getMinutes(),starttime.getSeconds());
									// A result whose day differs from the one asked for marks an
									// overflow. An overflowing start never matches below. An
									// overflowing end on its own is clamped to the end of the
									// start's month.
									if(calendar1.get(Calendar.DATE)!=startdate_int){
										startOverFlow = true;
									}
									calendar2 = CalendarUtil.getDateTimeOfMonth(enddate_int,endtime.getHours(),endtime.getMinutes(),endtime.getSeconds());
									if(calendar2.get(Calendar.DATE)!=enddate_int){
										endOverFlow = true;
									}
									if(!startOverFlow && endOverFlow){
										calendar2 = CalendarUtil.getMaxTimeStampInMonth(calendar1);
									}
								}else{
									Time starttime = rs.getTime("WEEKWISESTARTTIME");
									Time endtime = rs.getTime("WEEKWISEENDTIME");
									int startday_int = rs.getInt("STARTDAY");
									int endafter_int = rs.getInt("ENDAFTER");
									int startson_int = rs.getInt("STARTSON");
									
									calendar1 = Calendar.getInstance();
									calendar1 = CalendarUtil.getDate(startday_int, startson_int, calendar1.get(Calendar.MONTH), calendar1.get(Calendar.YEAR));
									
									calendar1.set(Calendar.HOUR_OF_DAY,starttime.getHours());
									calendar1.set(Calendar.MINUTE,starttime.getMinutes());
									calendar2 = CalendarUtil.computeEndDate(calendar1,endafter_int,endtime.getHours(),endtime.getMinutes());
								}
								if(!startOverFlow && calendar1.getTimeInMillis()<=calendar.getTimeInMillis() && calendar2.getTimeInMillis()>=calendar.getTimeInMillis()){
									undermaintenance = true;
									isMonthlySceduled = true;
									com.adventnet.appmanager.logging.AMLog.logDowntimeScheduler("UNDER MAINTENANCE : For the Monitor : "+resourceid+"  started @ "+calendar1.getTime()+","+calendar1.getTimeInMillis()+" and completed @ "+calendar2.getTime()+","+calendar2.getTimeInMillis());
									isDataCollection = (rs.getInt("DATACOLLECTION") == 1);
								}
							}
							if(undermaintenance && isMonthlySceduled) {
								try {
									Hashtable table = new Hashtable();
									if (messageTable.containsKey(resourceid)) {
										messageTable.remove(resourceid);
									}
									// StartTime is EFFECTFROMTIME when the window began before it
									// and it is not before CREATIONTIME. Otherwise it is
									// CREATIONTIME when the window began before creation, and
									// otherwise the window start.
									if (calendar1.getTimeInMillis() < rs.getTimestamp("EFFECTFROMTIME").getTime() && rs.getTimestamp("EFFECTFROMTIME").getTime() >= creationtime) {
										table.put("StartTime",rs.getTimestamp("EFFECTFROMTIME").getTime());
									} else if (calendar1.getTimeInMillis() < creationtime) {
										table.put("StartTime",creationtime);
									} else {
										if ((timezone != null) && !("null".equals(timezone))) {
											SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
											formatter.setTimeZone(TimeZone.getTimeZone(timezone));
											formatter.parse(new Timestamp(calendar1.getTimeInMillis()).toString());
											formatter.setTimeZone(TimeZone.getDefault());
											table.put("StartTime", formatter.getCalendar().getTimeInMillis());
											table.put("StartTimeInSelectedTimezone",new Long(calendar1.getTimeInMillis()));
										} else {
											table.put("StartTime",new Long(calendar1.getTimeInMillis()));
										}
									}
									table.put("EndTime",new Long(calendar2.getTimeInMillis()));
									table.put("TaskName", rs.getString("TASKNAME"));//No I18N
									table.put("TimeZone", (timezone != null && !"null".equals(timezone)) ? timezone : ""); //No I18N
									table.put("TaskDescription", rs.getString("TASKDESCRIPTION")); //No I18N
									messageTable.put(resourceid, table);
									messageTable.put(resid, table);
									resunderMaintenance.put(resourceid, table);
									resunderMaintenance.put(resid, table);
									checkMaintenance(resourceid,messageTable,undermaintenance);
									checkMaintenance(resid,messageTable,undermaintenance);
									// Only a schedule allowing collection stops this loop.
									// Otherwise later matching rows go on and overwrite the
									// entries just stored.
									if (isDataCollection && isDataCollectionCall) {
										isDcDuringMaintenance = true;
										break;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}		
				}
	    	}
	    	
	    	// Same rule as after the first query: if collection is allowed during maintenance,
	    	// false is returned.
	    	if (isDcDuringMaintenance) {
	    		undermaintenance = false;
	    	}
	    	
			// Outside maintenance, each id in gruoparray and the resource get
			// checkMaintenanceUpTime. Only the resource's own resunderMaintenance entry is
			// removed.
			if(!undermaintenance && !isDcDuringMaintenance) {
				if(!gruoparray.isEmpty()){
					for(int i=0;i<gruoparray.size();i++){
						checkMaintenanceUpTime((String)gruoparray.get(i));
					}
				}
				checkMaintenanceUpTime(resourceid);
				resunderMaintenance.remove(resourceid);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(rs!=null){
				try{
					AMConnectionPool.closeResultSet(rs);
				}catch(Exception ex){
					ex.printStackTrace();
				}		
			}
		}
		// attributeid may hold the remapped value from the first query; zero skips the threshold.
		if(attributeid!=0 && getAvailabilityUnderMaintenance() && (undermaintenance || isDcDuringMaintenance)){
			AMThresholdApplier apply = new AMThresholdApplier();
			apply.applyThreshold(Integer.parseInt(resourceid), attributeid, 1L, collectiontime);
		}
		// Alerts are cleared whenever a window matched, even when collection goes on and false is
		// returned. When not all are cleared, only the alert "<resourceid>_<attributeid_health>"
		// is cleared.
		if(undermaintenance || isDcDuringMaintenance){
			if(getAlertsClearUnderMaintenance()){
				clearAllDependatantAlerts(resourceid);
			}else{
				if(attributeid_health!=null && getHealthUnderMaintenance()){
					com.adventnet.appmanager.fault.FaultUtil.clearAlert(resourceid+"_"+attributeid_health,false);
				}
			}
		}
		/** Keeps AMCacheHandler.underMaintenanceList in step with the
		* result of this check.*/
		try{
				// When collection continues during maintenance, undermaintenance is false, so the
				// resource leaves the list. A null list throws and is caught here.
				if(undermaintenance && !AMCacheHandler.underMaintenanceList.contains(resourceid)){
					AMCacheHandler.underMaintenanceList.add(resourceid);
				}else if(!undermaintenance){
					AMCacheHandler.underMaintenanceList.remove(resourceid);
				}	
		}catch(Exception ee){
				ee.printStackTrace();
		} 
		
		// Pairs with the removal at the start of a data collection call.
		if (isDcDuringMaintenance) {
			AMCacheHandler.dataCollectionResourceId.add(resourceid);
		}
		return undermaintenance;
	}

}
