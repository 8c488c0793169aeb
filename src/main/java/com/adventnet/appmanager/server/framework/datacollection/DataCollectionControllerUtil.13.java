package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.CalendarUtil;
import com.adventnet.appmanager.util.DBUtil;
import java.sql.ResultSet;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

/**
 * Maintenance-window checks for data collection, with per-resource window details kept in a static
 * table shared by all callers.
 */
public class DataCollectionControllerUtil {
    /**
     * Only its emptiness is checked here. When it is empty, no query runs and an empty list is
     * returned.
     */
    private static ArrayList maintenanceTable;
    /**
     * Maps resource id to a Hashtable with StartTime, EndTime, TaskName, TimeZone and
     * TaskDescription, plus StartTimeInSelectedTimezone when the task has a zone. This method
     * removes an entry only right before storing a new one.
     */
    private static Hashtable messageTableForEndTime;

    // Returns those of the given resources that are in a maintenance window right now, either directly or through a
    // parent group, and records the window details of each in messageTableForEndTime
    public static List<Long> checkMaintenanceStatusForResourceIds(List<String> resIds) {

        ResultSet rs = null;
        List<Long> maintenanceResIds = new ArrayList();
        // Parsing happens before the try, so a null or non-numeric id throws to the caller.
        List<Long> longResIds = resIds.stream().map(Long::parseLong).collect(Collectors.toList());
        try {
            if (maintenanceTable.isEmpty()) {
                return maintenanceResIds;
            }
            // This is not a copy: parents appended below also go into longResIds.
            List<Long> resourceIdsAndParentIds = longResIds;
            // Each input resource is joined to its parent groups, one row per parent. A resource
            // with no parent gives a NULL PARENTID, which getLong reads as 0, so 0 enters the
            // parent set and the id list.
            String querysubgroup = "select PARENTID ,RESOURCEID ,CREATIONTIME ,ATTRIBUTEID, RESOURCETYPE from AM_ATTRIBUTES,AM_ManagedObject "
                    + "left outer join AM_PARENTCHILDMAPPER on RESOURCEID=CHILDID where AM_ManagedObject.RESOURCEID IN "
                    + DBUtil.getInConditonQueryfromListLong(resourceIdsAndParentIds)
                    + " and AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE and (AM_ATTRIBUTES.TYPE=2 or AM_ATTRIBUTES.ATTRIBUTEID=731) and AM_ATTRIBUTES.RESOURCETYPE not in ('Process','Service')";
            HashMap<Long, Set<Long>> resIdVsParentGroup = new HashMap<Long, Set<Long>>();
            rs = AMConnectionPool.executeQueryStmt(querysubgroup);
            try {
                while (rs.next()) {
                    long resourceId = rs.getLong("RESOURCEID");
                    long parentId = rs.getLong("PARENTID");
                    // Each resource gets one set of parent ids, filled across its rows.
                    Set<Long> resId = resIdVsParentGroup.get(resourceId);
                    if (resId == null) {
                        resId = new HashSet<Long>();
                        resId.add(parentId);
                    } else {
                        if (!resId.contains(resourceId)) {
                            resId.add(parentId);
                        }
                    }
                    resIdVsParentGroup.put(resourceId, resId);
                    // Parents are appended so that both maintenance queries also match tasks set
                    // on a parent group. Only direct parents are added, because this query runs
                    // once and does not look up the parents' own parents.
                    if (!resourceIdsAndParentIds.contains(parentId)) {
                        resourceIdsAndParentIds.add(parentId);
                    }
                }
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }

            String timezone = null;
            Long resourceid = null;
            boolean undermaintenance = false;
            // Tasks with STATUS=1 for the resources and their parents. TYPE 1 rows are read from
            // the daily columns, 2 from the weekly and 3 from the custom; type 4 is left to the
            // monthly query. Rows come in TASKID order.
            String query = "select AM_TASKIDRESOURCEIDMAPPER.TASKID, AM_TASKIDRESOURCEIDMAPPER.RESOURCEID as RESID, "
                    + "AM_MAINTENANCECONFIG.TASKNAME, AM_MAINTENANCECONFIG.TASKDESCRIPTION, AM_MAINTENANCECONFIG.TYPE, "
                    + "AM_MAINTENANCECONFIG.TIMEZONE as TIMEZONE, AM_DAILYMAINTENANCE.STARTTIME as DAILY_STARTTIME, "
                    + "AM_DAILYMAINTENANCE.ENDTIME as DAILY_ENDTIME, AM_DAILYMAINTENANCE.EFFECTFROMTIME as DAILY_EFFECTFROMTIME, "
                    + "AM_WEEKLYMAINTENANCE.STARTDAY as WEEKLY_STARTDAY, AM_WEEKLYMAINTENANCE.STARTTIME as WEEKLY_STARTTIME, "
                    + "AM_WEEKLYMAINTENANCE.ENDDAY as WEEKLY_ENDDAY, AM_WEEKLYMAINTENANCE.ENDTIME as WEEKLY_ENDTIME, "
                    + "AM_CUSTOMMAINTENANCE.STARTTIME as CUSTOM_STARTTIME, AM_CUSTOMMAINTENANCE.ENDTIME as CUSTOM_ENDTIME from "
                    + "AM_TASKIDRESOURCEIDMAPPER, AM_MAINTENANCECONFIG left outer join AM_DAILYMAINTENANCE on AM_DAILYMAINTENANCE.TASKID = "
                    + "AM_MAINTENANCECONFIG.TASKID left outer join AM_WEEKLYMAINTENANCE on AM_WEEKLYMAINTENANCE.TASKID = "
                    + "AM_MAINTENANCECONFIG.TASKID left outer join AM_CUSTOMMAINTENANCE on AM_CUSTOMMAINTENANCE.TASKID = "
                    + "AM_MAINTENANCECONFIG.TASKID where AM_MAINTENANCECONFIG.TASKID=AM_TASKIDRESOURCEIDMAPPER.TASKID "
                    + "and AM_MAINTENANCECONFIG.STATUS=1 "
                    + "and AM_MAINTENANCECONFIG.TYPE not in('4') and (AM_TASKIDRESOURCEIDMAPPER.RESOURCEID IN "
                    + DBUtil.getInConditonQueryfromListLong(resourceIdsAndParentIds) + ") order by AM_TASKIDRESOURCEIDMAPPER.TASKID";
            rs = AMConnectionPool.executeQueryStmt(query);
            long creationtime = 0;
            try {
                while (rs.next()) 
									{
                            Hashtable h = new Hashtable();
                            timezone = rs.getString("TIMEZONE");
                            resourceid = rs.getLong("RESID");
                            // Once a resource is found in maintenance, its later rows are skipped.
                            // The lowest matching TASKID therefore supplies its details, and the
                            // monthly pass below cannot replace them.
                            if (maintenanceResIds.contains(resourceid))
                                ;
                            else {
                                // The current time is taken per row, in the task's own zone.
                                Calendar calendar = CalendarUtil.computeCurrentTime(timezone);
                                if (rs.getInt("TYPE") == 1) {
                                    try {
                                        // A daily task applies only once its effect-from time is
                                        // strictly past. A null effect-from throws, and the catch
                                        // below skips the row.
                                        if (rs.getTimestamp("DAILY_EFFECTFROMTIME").getTime() < calendar.getTimeInMillis()) {
                                            Calendar calendar1 = java.util.Calendar.getInstance();
                                            Calendar calendar2 = java.util.Calendar.getInstance();
                                            Time starttime = rs.getTime("DAILY_STARTTIME");
                                            Time endtime = rs.getTime("DAILY_ENDTIME");
                                            calendar1.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), starttime.getHours(), starttime.getMinutes(), 0);
                                            // A start hour after the end hour means the window
                                            // crosses midnight. Example 22:00–02:00: at 01:30 the
                                            // window is yesterday 22:00 to today 02:00. At 23:00
                                            // or 12:00 it is today 22:00 to tomorrow 02:00, which
                                            // contains 23:00 but not 12:00.
                                            if (starttime.getHours() > endtime.getHours()) {

                                                if (endtime.getHours() > calendar.get(Calendar.HOUR_OF_DAY) || (endtime.getHours() == calendar.get(Calendar.HOUR_OF_DAY) && endtime.getMinutes() >= calendar.get(Calendar.MINUTE))) {
                                                    // On the 1st, DATE - 1 is 0, which the lenient
                                                    // Calendar rolls to the last day of the previous
                                                    // month. DATE + 1 on the last day rolls forward the
                                                    // same way.
                                                    calendar1.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) - 1, starttime.getHours(), starttime.getMinutes(), 0);
                                                    calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), endtime.getHours(), endtime.getMinutes(), 0);
                                                } else {
                                                    calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) + 1, endtime.getHours(), endtime.getMinutes(), 0);
                                                }
                                            } else if (starttime.getHours() == endtime.getHours()) {
                                                // The same hour with the start minutes after the end
                                                // minutes is a window of almost 24 hours. Example
                                                // 10:30–10:15: at 09:00 it runs yesterday 10:30 to
                                                // today 10:15, and at 10:40 it runs today 10:30 to
                                                // tomorrow 10:15. At 10:20 neither window contains
                                                // now.
                                                if (starttime.getMinutes() > endtime.getMinutes()) {
                                                    if (starttime.getHours() > calendar.get(Calendar.HOUR_OF_DAY) || (starttime.getHours() == calendar.get(Calendar.HOUR_OF_DAY) && starttime.getMinutes() > calendar.get(Calendar.MINUTE))) {
                                                        calendar1.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) - 1, starttime.getHours(), starttime.getMinutes(), 0);
                                                        calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), endtime.getHours(), endtime.getMinutes(), 0);
                                                    } else {
                                                        calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) + 1, endtime.getHours(), endtime.getMinutes(), 0);
                                                    }
                                                } else {
                                                    // When the start minute is not after the end minute
                                                    // within the same hour, the whole window lies on
                                                    // today's date.
                                                    calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), endtime.getHours(), endtime.getMinutes(), 0);
                                                }
                                            } else {
                                                // A start hour before the end hour is a same-day
                                                // window, such as 09:00–17:00 today.
                                                calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), endtime.getHours(), endtime.getMinutes(), 0);
                                            }
                                            // set(year, month, date, hour, minute, second) keeps
                                            // the milliseconds that getInstance() captured.
                                            // Clearing them puts both bounds on whole minutes.
                                            calendar1.set(Calendar.MILLISECOND, 0);
                                            calendar2.set(Calendar.MILLISECOND, 0);
                                            // Both bounds are inclusive, so a check at exactly the
                                            // end minute still counts as maintenance.
                                            if (calendar1.getTimeInMillis() <= calendar.getTimeInMillis() && calendar2.getTimeInMillis() >= calendar.getTimeInMillis()) {
                                                undermaintenance = true;
                                                String temp = "";
                                                Hashtable table = h;
                                                if (messageTableForEndTime.containsKey(resourceid)) {
                                                    messageTableForEndTime.remove(resourceid);

                                                }
                                                // StartTime is today's occurrence start when the
                                                // task took effect before it. When effect-from falls
                                                // inside the current occurrence, StartTime is the
                                                // effect-from time itself.
                                                if (rs.getTimestamp("DAILY_EFFECTFROMTIME").getTime() < calendar1.getTimeInMillis()) {
                                                    if (creationtime < calendar1.getTimeInMillis()) {
                                                        if (timezone != null && !"null".equals(timezone)) {
                                                            // Timestamp.toString prints calendar1's wall clock
                                                            // in the JVM default zone. Parsing that text in the
                                                            // task's zone gives the instant at which the task's
                                                            // zone shows that same wall clock. Example: default
                                                            // zone UTC, task zone UTC+05:30, calendar1 at 10:00
                                                            // gives a StartTime of 04:30 UTC, 5.5 hours earlier.
                                                            // parse ignores the trailing fraction of the text,
                                                            // and setting the zone back afterwards leaves the
                                                            // parsed instant unchanged.
                                                            java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                            formatter.setTimeZone(TimeZone.getTimeZone(timezone));
                                                            formatter.parse(new Timestamp(calendar1.getTimeInMillis()).toString());
                                                            formatter.setTimeZone(TimeZone.getDefault());
                                                            table.put("StartTime", formatter.getCalendar().getTimeInMillis());
                                                            table.put("StartTimeInSelectedTimezone", new Long(calendar1.getTimeInMillis()));
                                                        } else {
                                                            table.put("StartTime", new Long(calendar1.getTimeInMillis()));
                                                        }
                                                    } else {
                                                        table.put("StartTime", creationtime);
                                                    }
                                                } else if (rs.getTimestamp("DAILY_EFFECTFROMTIME").getTime() < creationtime) {
                                                    table.put("StartTime", creationtime);
                                                } else {
                                                    if (timezone != null && !"null".equals(timezone)) {
                                                        java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                        formatter.setTimeZone(TimeZone.getTimeZone(timezone));
                                                        // This is the same wall-clock conversion, applied to
                                                        // the effect-from timestamp's text.
                                                        formatter.parse(rs.getTimestamp("DAILY_EFFECTFROMTIME").toString());
                                                        formatter.setTimeZone(TimeZone.getDefault());
                                                        table.put("StartTime", formatter.getCalendar().getTimeInMillis());
                                                        Long storedTime = rs.getTimestamp("DAILY_EFFECTFROMTIME").getTime();
                                                        table.put("StartTimeInSelectedTimezone", storedTime);
                                                    } else {
                                                        table.put("StartTime", rs.getTimestamp("DAILY_EFFECTFROMTIME").getTime());
                                                    }

                                                }
                                                table.put("EndTime", new Long(calendar2.getTimeInMillis()));
                                                table.put("TaskName", rs.getString("TASKNAME"));
                                                // A missing zone, or the text "null", is stored as
                                                // an empty string.
                                                table.put("TimeZone", timezone != null && !"null".equals(timezone) ? timezone : "");
                                                table.put("TaskDescription", rs.getString("TASKDESCRIPTION"));
                                                messageTableForEndTime.put(resourceid, table);

                                            }

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (rs.getInt("TYPE") == 2) {
                                    try {
                                        Hashtable table = h;
                                        // Day names map to Calendar.SUNDAY..SATURDAY (1–7) and sit
                                        // in h only for this lookup. table is replaced with a new
                                        // Hashtable before any details are stored. An unknown or
                                        // null day name makes parseInt throw, and the row is
                                        // skipped.
                                        table.put("Sunday", "1");
                                        table.put("Monday", "2");
                                        table.put("Tuesday", "3");
                                        table.put("Wednesday", "4");
                                        table.put("Thursday", "5");
                                        table.put("Friday", "6");
                                        table.put("Saturday", "7");
                                        Calendar calendar1 = java.util.Calendar.getInstance();
                                        Calendar calendar2 = java.util.Calendar.getInstance();
                                        Calendar calendar3 = java.util.Calendar.getInstance();
                                        Calendar calendar4 = java.util.Calendar.getInstance();
                                        Time starttime = rs.getTime("WEEKLY_STARTTIME");
                                        Time endtime = rs.getTime("WEEKLY_ENDTIME");
                                        String startday = rs.getString("WEEKLY_STARTDAY");
                                        String endday = rs.getString("WEEKLY_ENDDAY");
                                        int startday_int = Integer.parseInt((String) table.get(startday));
                                        int endday_int = Integer.parseInt((String) table.get(endday));
                                        // DAY_OF_WEEK is set within the current week of
                                        // getInstance(), whose first day follows the default
                                        // locale.
                                        calendar1.set(Calendar.DAY_OF_WEEK, startday_int);
                                        calendar1.set(Calendar.HOUR_OF_DAY, starttime.getHours());
                                        calendar1.set(Calendar.MINUTE, starttime.getMinutes());
                                        calendar1.set(Calendar.SECOND, starttime.getSeconds());
                                        calendar1.set(Calendar.MILLISECOND, 0);
                                        calendar2.set(Calendar.DAY_OF_WEEK, endday_int);
                                        calendar2.set(Calendar.HOUR_OF_DAY, endtime.getHours());
                                        calendar2.set(Calendar.MINUTE, endtime.getMinutes());
                                        calendar2.set(Calendar.SECOND, endtime.getSeconds());
                                        calendar2.set(Calendar.MILLISECOND, 0);
                                        // An end earlier in the week than the start means the
                                        // window wraps past the week's end, so the end moves one
                                        // week on. Example, with weeks starting Sunday: Saturday
                                        // 22:00 to Sunday 02:00 becomes Saturday 22:00 to the next
                                        // Sunday 02:00.
                                        if (calendar1.getTimeInMillis() > calendar2.getTimeInMillis()) {
                                            calendar2.add(Calendar.DATE, 7);
                                        }
                                        // calendar3 and calendar4 are the same window one week
                                        // earlier, for a window that began last week and is still
                                        // running. In the example above at Sunday 01:00, this
                                        // week's Saturday 22:00 is still ahead, but last week's
                                        // Saturday 22:00 to today 02:00 contains now.
                                        calendar3 = (Calendar) calendar1.clone();
                                        calendar4 = (Calendar) calendar2.clone();
                                        Calendar calendar5 = calendar3;
                                        calendar3.add(Calendar.DATE, -7);
                                        Calendar calendar6 = calendar4;
                                        calendar4.add(Calendar.DATE, -7);
                                        boolean thisweek = true;

                                        if (calendar1.getTimeInMillis() <= calendar.getTimeInMillis() && calendar2.getTimeInMillis() >= calendar.getTimeInMillis()) {
                                            undermaintenance = true;
                                            AMLog.debug("UNDER MAINTENANCE : For the Monitor : " + resourceid + "  started @ " + calendar1.getTime() + "," + calendar1.getTimeInMillis() + " and completed @ " + calendar2.getTime() + "," + calendar2.getTimeInMillis());
                                        } else if (calendar3.getTimeInMillis() <= calendar.getTimeInMillis() && calendar4.getTimeInMillis() >= calendar.getTimeInMillis()) {
                                            undermaintenance = true;
                                            AMLog.debug("UNDER MAINTENANCE : For the Monitor : " + resourceid + "  started @ " + calendar3.getTime() + "," + calendar3.getTimeInMillis() + " and completed @ " + calendar4.getTime() + "," + calendar4.getTimeInMillis());
                                            thisweek = false;
                                        }
                                        if (undermaintenance) {
                                            try {
                                                table = new Hashtable();
                                                if (messageTableForEndTime.containsKey(resourceid)) {
                                                    messageTableForEndTime.remove(resourceid);
                                                }
                                                // thisweek decides which pair of bounds the stored
                                                // details describe.
                                                if (thisweek) {
                                                    if (calendar1.getTimeInMillis() < creationtime) {
                                                        table.put("StartTime", creationtime);
                                                    } else if (timezone != null && !"null".equals(timezone)) {
                                                        java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                        formatter.setTimeZone(TimeZone.getTimeZone(timezone));
                                                        // This is the same wall-clock conversion as for the
                                                        // daily start.
                                                        formatter.parse(new Timestamp(calendar1.getTimeInMillis()).toString());
                                                        formatter.setTimeZone(TimeZone.getDefault());
                                                        table.put("StartTime", formatter.getCalendar().getTimeInMillis());
                                                        table.put("StartTimeInSelectedTimezone", new Long(calendar1.getTimeInMillis()));
                                                    } else {
                                                        table.put("StartTime", new Long(calendar1.getTimeInMillis()));
                                                    }
                                                    table.put("EndTime", new Long(calendar2.getTimeInMillis()));
                                                } else {
                                                    if (calendar3.getTimeInMillis() < creationtime) {
                                                        table.put("StartTime", creationtime);
                                                    } else if (timezone != null && !"null".equals(timezone)) {
                                                        java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                        formatter.setTimeZone(TimeZone.getTimeZone(timezone));
                                                        formatter.parse(new Timestamp(calendar3.getTimeInMillis()).toString());
                                                        formatter.setTimeZone(TimeZone.getDefault());
                                                        table.put("StartTime", formatter.getCalendar().getTimeInMillis());
                                                        table.put("StartTimeInSelectedTimezone", new Long(calendar3.getTimeInMillis()));

                                                    } else {
                                                        table.put("StartTime", new Long(calendar3.getTimeInMillis()));
                                                    }
                                                    table.put("EndTime", new Long(calendar4.getTimeInMillis()));
                                                }
                                                table.put("TaskName", rs.getString("TASKNAME"));
                                                table.put("TimeZone", timezone != null && !"null".equals(timezone) ? timezone : "");
                                                table.put("TaskDescription", rs.getString("TASKDESCRIPTION"));
                                                messageTableForEndTime.put(resourceid, table);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (rs.getInt("TYPE") == 3) {
                                    try {
                                        // A custom task is a single absolute window, inclusive at
                                        // both ends. A null start or end throws, and the row is
                                        // skipped.
                                        if (rs.getTimestamp("CUSTOM_STARTTIME").getTime() <= calendar.getTimeInMillis() && rs.getTimestamp("CUSTOM_ENDTIME").getTime() >= calendar.getTimeInMillis()) {
                                            undermaintenance = true;
                                            AMLog.logDowntimeScheduler("UNDER MAINTENANCE : For the Monitor : " + resourceid + "  started @ " + new java.util.Date(rs.getTimestamp("CUSTOM_STARTTIME").getTime()) + ",," + rs.getTimestamp("CUSTOM_STARTTIME").getTime() + " and completed @ " + new java.util.Date(rs.getTimestamp("CUSTOM_ENDTIME").getTime()) + "," + rs.getTimestamp("CUSTOM_ENDTIME").getTime());
                                            try {
                                                Hashtable table = h;
                                                if (messageTableForEndTime.containsKey(resourceid)) {
                                                    messageTableForEndTime.remove(resourceid);

                                                }
                                                if (rs.getTimestamp("CUSTOM_STARTTIME").getTime() > creationtime) {
                                                    if (timezone != null && !"null".equals(timezone)) {
                                                        java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                        formatter.setTimeZone(TimeZone.getTimeZone(timezone));
                                                        // Here the text comes from the driver's string form
                                                        // of the column rather than from Timestamp.toString.
                                                        formatter.parse(rs.getString("CUSTOM_STARTTIME"));
                                                        formatter.setTimeZone(TimeZone.getDefault());
                                                        table.put("StartTime", formatter.getCalendar().getTimeInMillis());
                                                        table.put("StartTimeInSelectedTimezone", new Long(rs.getTimestamp("CUSTOM_STARTTIME").getTime()));
                                                    } else {
                                                        table.put("StartTime", new Long(rs.getTimestamp("CUSTOM_STARTTIME").getTime()));
                                                    }
                                                } else {
                                                    table.put("StartTime", creationtime);
                                                }
                                                table.put("EndTime", new Long(rs.getTimestamp("CUSTOM_ENDTIME").getTime()));
                                                table.put("TaskName", rs.getString("TASKNAME"));
                                                table.put("TimeZone", timezone != null && !"null".equals(timezone) ? timezone : "");
                                                table.put("TaskDescription", rs.getString("TASKDESCRIPTION"));
                                                messageTableForEndTime.put(resourceid, table);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                                if (undermaintenance && !maintenanceResIds.contains(resourceid)) {
                                    maintenanceResIds.add(resourceid);
                                }

                                // Reset so the next row starts from false; rows skipped above
                                // never set it.
                                undermaintenance = false;
                            }
                        
            }		} finally {
                AMConnectionPool.closeResultSet(rs);
            }
            // Monthly tasks (type 4) are read here. This result set has no inner finally; the
            // outer finally closes it because rs refers to it last.
            query = "select AM_MONTHLYMAINTENANCE.TASKID,TASKNAME,TASKDESCRIPTION,RESOURCEID as RESID,TYPE,TIMEZONE,"
                    + " EFFECTFROMTIME,SCHEDULEDMONTHS,DATEWISE,LAST,STARTSON,STARTDAY,AMW.STARTTIME as WEEKWISESTARTTIME,"
                    + "ENDAFTER,AMW.ENDTIME as WEEKWISEENDTIME,AMD.STARTTIME as DATEWISESTARTTIME,AMD.ENDTIME as"
                    + " DATEWISEENDTIME,AMD.STARTDATE,AMD.ENDDATE from AM_TASKIDRESOURCEIDMAPPER,AM_MAINTENANCECONFIG,"
                    + "AM_MONTHLYMAINTENANCE left join AM_MONTHLYMAINTENANCE_WEEKWISE AMW on AMW.TASKID=AM_MONTHLYMAINTENANCE.TASKID left join "
                    + " AM_MONTHLYMAINTENANCE_DATEWISE AMD on AMD.TASKID=AM_MONTHLYMAINTENANCE.TASKID where AM_MONTHLYMAINTENANCE.taskid"
                    + "=AM_MAINTENANCECONFIG.TASKID and AM_MAINTENANCECONFIG.TYPE=4 and AM_MAINTENANCECONFIG.TASKID=AM_TASKIDRESOURCEIDMAPPER.TASKID "
                    + "and AM_MAINTENANCECONFIG.TASKID=AM_MONTHLYMAINTENANCE.TASKID and AM_MAINTENANCECONFIG.STATUS=1 and "
                    + "(AM_TASKIDRESOURCEIDMAPPER.RESOURCEID IN "
                    + DBUtil.getInConditonQueryfromListLong(resourceIdsAndParentIds) + ") order by AM_TASKIDRESOURCEIDMAPPER.TASKID";
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                timezone = rs.getString("TIMEZONE");
                Calendar calendar = CalendarUtil.computeCurrentTime(timezone);
                resourceid = rs.getLong("RESID");
                if (maintenanceResIds.contains(resourceid))
                    ;
                else {
                    Calendar calendar1 = null;
                    Calendar calendar2 = null;
                    // Unlike the daily check, the effect-from bound here is inclusive.
                    if (rs.getInt("TYPE") == 4 && rs.getTimestamp("EFFECTFROMTIME").getTime() <= calendar.getTimeInMillis()) {

                        String scheduledMonths = rs.getString("SCHEDULEDMONTHS");
                        try {
                            // SCHEDULEDMONTHS is read as one flag per month, indexed by
                            // Calendar.MONTH (0 = January), and '1' enables the month. A null or
                            // too-short string throws, and the catch below skips the row.
                            if (scheduledMonths.charAt(calendar.get(Calendar.MONTH)) == '1') {
                                boolean startOverFlow = false;
                                boolean endOverFlow = false;
                                if (rs.getBoolean("DATEWISE")) {
                                    Time starttime = rs.getTime("DATEWISESTARTTIME");
                                    Time endtime = rs.getTime("DATEWISEENDTIME");
                                    int startdate_int = rs.getInt("STARTDATE");
                                    int enddate_int = rs.getInt("ENDDATE");
                                    // Negative dates count back from the month's end, and only
                                    // when both dates are negative. With getMaxDays at 31, -1
                                    // becomes 31 and -2 becomes 30. The month length comes from
                                    // the current month in the default zone.
                                    if (startdate_int < 0 && enddate_int < 0) {
                                        startdate_int = CalendarUtil.getMaxDays(Calendar.getInstance()) + startdate_int + 1;
                                        enddate_int = CalendarUtil.getMaxDays(Calendar.getInstance()) + enddate_int + 1;
                                    }
                                    calendar1 = CalendarUtil.getDateTimeOfMonth(startdate_int, starttime.getHours(), starttime.getMinutes(), starttime.getSeconds());
                                    // A returned day of month that differs from the requested one
                                    // flags the start as overflowing.
                                    if (calendar1.get(Calendar.DATE) != startdate_int) {
                                        startOverFlow = true;
                                    }
                                    calendar2 = CalendarUtil.getDateTimeOfMonth(enddate_int, endtime.getHours(), endtime.getMinutes(), endtime.getSeconds());
                                    if (calendar2.get(Calendar.DATE) != enddate_int) {
                                        endOverFlow = true;
                                    }
                                    // When only the end overflows, the end is replaced by
                                    // CalendarUtil.getMaxTimeStampInMonth(calendar1) and the
                                    // window can still apply.
                                    if (startOverFlow == false && endOverFlow == true) {
                                        calendar2 = CalendarUtil.getMaxTimeStampInMonth(calendar1);
                                    }
                                } else {
                                    Time starttime = rs.getTime("WEEKWISESTARTTIME");
                                    Time endtime = rs.getTime("WEEKWISEENDTIME");
                                    int startday_int = rs.getInt("STARTDAY");
                                    int endafter_int = rs.getInt("ENDAFTER");
                                    int startson_int = rs.getInt("STARTSON");
                                    calendar1 = java.util.Calendar.getInstance();
                                    calendar1 = CalendarUtil.getDate(startday_int, startson_int, calendar1.get(java.util.Calendar.MONTH), calendar1.get(java.util.Calendar.YEAR));
                                    calendar1.set(Calendar.HOUR_OF_DAY, starttime.getHours());
                                    calendar1.set(Calendar.MINUTE, starttime.getMinutes());
                                    calendar2 = CalendarUtil.computeEndDate(calendar1, endafter_int, endtime.getHours(), endtime.getMinutes());
                                }

                                // An overflowing start rules the task out for this month, whatever
                                // the end is.
                                if (startOverFlow == false && calendar1.getTimeInMillis() <= calendar.getTimeInMillis() && calendar2.getTimeInMillis() >= calendar.getTimeInMillis()) {
                                    undermaintenance = true;
                                    AMLog.debug("UNDER MAINTENANCE : For the Monitor : " + resourceid + "  started @ " + calendar1.getTime() + "," + calendar1.getTimeInMillis() + " and completed @ " + calendar2.getTime() + "," + calendar2.getTimeInMillis());
                                }
                                if (undermaintenance) {
                                    try {
                                        Hashtable table = new Hashtable();
                                        if (messageTableForEndTime.containsKey(resourceid)) {
                                            messageTableForEndTime.remove(resourceid);

                                        }

                                        // StartTime is the effect-from time when the task took
                                        // effect after this occurrence began; otherwise it is the
                                        // occurrence start.
                                        if (calendar1.getTimeInMillis() < rs.getTimestamp("EFFECTFROMTIME").getTime() && rs.getTimestamp("EFFECTFROMTIME").getTime() >= creationtime) {
                                            table.put("StartTime", rs.getTimestamp("EFFECTFROMTIME").getTime());

                                        } else if (calendar1.getTimeInMillis() < creationtime) {
                                            table.put("StartTime", creationtime);

                                        } else {
                                            if (timezone != null && !"null".equals(timezone)) {
                                                java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                formatter.setTimeZone(TimeZone.getTimeZone(timezone));
                                                formatter.parse(new Timestamp(calendar1.getTimeInMillis()).toString());
                                                formatter.setTimeZone(TimeZone.getDefault());

                                                table.put("StartTime", formatter.getCalendar().getTimeInMillis());
                                                table.put("StartTimeInSelectedTimezone", new Long(calendar1.getTimeInMillis()));
                                            } else {
                                                table.put("StartTime", new Long(calendar1.getTimeInMillis()));
                                            }
                                        }

                                        table.put("EndTime", new Long(calendar2.getTimeInMillis()));
                                        table.put("TaskName", rs.getString("TASKNAME"));
                                        table.put("TimeZone", timezone != null && !"null".equals(timezone) ? timezone : "");
                                        table.put("TaskDescription", rs.getString("TASKDESCRIPTION"));
                                        messageTableForEndTime.put(resourceid, table);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    if (undermaintenance && !maintenanceResIds.contains(resourceid)) {
                        maintenanceResIds.add(resourceid);
                    }


                    undermaintenance = false;
                }
            }
            // A resource whose parent group is under maintenance is under maintenance too
            for (long resId : resourceIdsAndParentIds) {
                if (!maintenanceResIds.contains(resId) && resIdVsParentGroup.get(resId) != null) {
                    for (long parentResId : resIdVsParentGroup.get(resId)) {
                        if (maintenanceResIds.contains(parentResId)) {
                            maintenanceResIds.add(resId);
                            if (messageTableForEndTime.get(parentResId) != null) {
                                // The child's entry refers to the same Hashtable as the parent's;
                                // no copy is made.
                                messageTableForEndTime.put(resId, messageTableForEndTime.get(parentResId));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        // Parent group ids found in maintenance are in the list too, even when they were not in
        // resIds.
        return maintenanceResIds;
    }

}
