/*
 * Builds Calendar values in the default time zone and locale by taking the current moment and
 * overriding chosen fields. Fields that are not set keep their current values, and because the
 * calendar is lenient, out-of-range fields roll into neighbouring months instead of failing. The
 * builders catch and log exceptions and still return the calendar with whatever was set. The
 * end-of-month helpers feed computeEndDate, which clamps its result to the last millisecond of the
 * start month, and computeCurrentTime shifts the wall-clock fields to another zone.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CalendarUtil {
    
    /**
     * day is a Calendar day-of-week constant and month is zero-based. DAY_OF_WEEK_IN_MONTH is set
     * after DAY_OF_WEEK, so the calendar resolves the date by week-in-month: Calendar.SUNDAY with
     * 2 and month 2 gives the second Sunday of March. The time of day stays at the current one.
     */
    public static Calendar getDate(int day, int dayOfWeekInMonth, int month, int year){
        Calendar cacheCalendar = Calendar.getInstance();
        try{
            cacheCalendar.set(Calendar.DAY_OF_WEEK,day);
            cacheCalendar.set(Calendar.DAY_OF_WEEK_IN_MONTH,dayOfWeekInMonth);
            cacheCalendar.set(Calendar.MONTH,month);
            cacheCalendar.set(Calendar.YEAR,year);
        }catch (Exception e){
            e.printStackTrace();
            AMLog.debug("[CalendarUtil][Method:getDate]Unable to generate Date. Got parameters, DAY_OF_WEEK:"+day+", DAY_OF_WEEK_IN_MONTH:"+dayOfWeekInMonth+", Month:"+month+" ,Year:"+year);
        }
        return cacheCalendar;
    }
    
    /**
     * month is zero-based, matching Calendar.MONTH.
     */
    public static int getMaxDays(int month, int year){
        Calendar cal = Calendar.getInstance();
        try{
            cal.set(Calendar.DAY_OF_MONTH,1);
            cal.set(Calendar.MONTH,month);
            cal.set(Calendar.YEAR,year);
        }catch (Exception e){
            e.printStackTrace();
            AMLog.debug("[CalendarUtil][Method:getMaxDays]Unable to generate Date. Got parameters, Month:"+month+" ,Year:"+year);
        }
        // For example, month 1 (February) in year 2024 gives 29. The day of month is set to 1
        // first, so today's day of month cannot roll the date into the next month.
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
    
    public static int getMaxDays(Calendar cal){
        return getMaxDays(cal.get(Calendar.MONTH), cal.get(Calendar.YEAR));
    }
    
    /**
     * Moves to the given day within the current week, whose first day depends on the default
     * locale; milliseconds keep their current value.
     */
    public static Calendar getDateTimeOfWeek(int dayOfWeek, int hourOfDay, int minute, int second){
        Calendar cal = Calendar.getInstance();
        try{
            cal.set(Calendar.DAY_OF_WEEK,dayOfWeek);
            cal.set(Calendar.HOUR_OF_DAY,hourOfDay);
            cal.set(Calendar.MINUTE,minute);
            cal.set(Calendar.SECOND,second);
        }catch(Exception e){
            e.printStackTrace();
            AMLog.debug("[CalendarUtil][Method:getDateTimeOfWeek]Unable to generate Date. Got parameters, dayOfWeek:"+dayOfWeek+" ,hourOfDay:"+hourOfDay+" ,minute:"+minute+" ,second"+second);
        }
        return cal;
    }
    
    /**
     * Stays in the current month unless dateOfMonth overflows: 31 in a 30-day month rolls to the
     * 1st of the next month. Milliseconds keep their current value.
     */
    public static Calendar getDateTimeOfMonth(int dateOfMonth, int hourOfDay, int minute, int second){
        Calendar cal = Calendar.getInstance();
        try{
            cal.set(Calendar.DAY_OF_MONTH,dateOfMonth);
            cal.set(Calendar.HOUR_OF_DAY,hourOfDay);
            cal.set(Calendar.MINUTE,minute);
            cal.set(Calendar.SECOND,second);
        }catch(Exception e){
            e.printStackTrace();
            AMLog.debug("[CalendarUtil][Method:getDateTimeOfMonth]Unable to generate Date. Got parameters, dayOfMonth:"+dateOfMonth+" ,hourOfDay:"+hourOfDay+" ,minute:"+minute+" ,second"+second);
        }
        return cal;
    }
    
    public static Calendar getMaxTimeStampInMonth(int month, int year){
        Calendar maxTimeStampInMonth = Calendar.getInstance();
        try{
            // Day 1 is set before year and month so that, when the get below recomputes the
            // fields, a current day such as 31 cannot push a 30-day target month into the next
            // one.
            maxTimeStampInMonth.set(Calendar.DAY_OF_MONTH,1);
            maxTimeStampInMonth.set(Calendar.YEAR,year);
            maxTimeStampInMonth.set(Calendar.MONTH,month);
            // Month and year are read back from the calendar instead of taken from the arguments,
            // so an out-of-range month such as 12 has already rolled into January of the next
            // year.
            maxTimeStampInMonth.set(Calendar.DAY_OF_MONTH,getMaxDays(maxTimeStampInMonth.get(Calendar.MONTH),maxTimeStampInMonth.get(Calendar.YEAR)));
            // The result is 23:59:59.999 on the last day, the latest instant in that month.
            maxTimeStampInMonth.set(Calendar.HOUR_OF_DAY,23);
            maxTimeStampInMonth.set(Calendar.MILLISECOND,999);
            maxTimeStampInMonth.set(Calendar.SECOND,59);
            maxTimeStampInMonth.set(Calendar.MINUTE,59);
        }catch (Exception e){
            e.printStackTrace();
            AMLog.debug("[CalendarUtil][Method:getMaxTimeStampInMonth]Unable to generate Date. Got parameters, Month:"+month+" ,year:"+year);
        }
        return maxTimeStampInMonth;
    }
    
    public static Calendar getMaxTimeStampInMonth(Calendar cal){
        return getMaxTimeStampInMonth(cal.get(Calendar.MONTH),cal.get(Calendar.YEAR));
    }
    
    public static Calendar computeEndDate(Calendar startDate, int endsAfter, int endsathours, int endsatminutes) {
        // Working on a clone leaves startDate unchanged.
        Calendar endDate = (Calendar) startDate.clone();
        try{
            // Adding endsAfter to the day relies on leniency: from the 25th of a 30-day month,
            // endsAfter 10 gives day 35, which lands on the 5th of the next month.
            endDate.set(Calendar.DAY_OF_MONTH, (endDate.get(Calendar.DAY_OF_MONTH) + endsAfter));                    
            endDate.set(Calendar.HOUR_OF_DAY, endsathours);
            endDate.set(Calendar.MINUTE, endsatminutes);
            endDate.set(Calendar.SECOND, 0);
            endDate.set(Calendar.MILLISECOND, 0);
            // Any end that leaves the start month is clamped to getMaxTimeStampInMonth of the
            // start, so the example above ends at 23:59:59.999 on the 30th instead.
            if (endDate.get(Calendar.MONTH) != startDate.get(Calendar.MONTH)) {
                endDate = getMaxTimeStampInMonth(startDate);
            }
        }catch(Exception e){
            e.printStackTrace();
            AMLog.debug("[CalendarUtil][Method:computeEndDate]Unable to generate Date. Got parameters, StartDate:" + startDate+" ,endsAfter:"+endsAfter+" ,endsathours:"+endsathours+" ,endsatminutes:"+endsatminutes);
            
        }
        return endDate;
    }
    
    
    public static Calendar computeCurrentTime(String timezone) {
        Calendar calendar = Calendar.getInstance();
        // A null zone, the text "null", or the default zone's own ID returns the current time
        // unchanged.
        if(timezone != null && !timezone.trim().equalsIgnoreCase("null")){
            if(!timezone.equalsIgnoreCase(Calendar.getInstance().getTimeZone().getID())){
                try{
                    String strdate = null;
                    DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                    DateFormat formatter1 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                    // The current instant is formatted as wall-clock text in the target zone and
                    // parsed back in the default zone, so the fields read as the target's local
                    // time while the instant shifts. With a UTC default, 10:00 becomes "15:30:00"
                    // for Asia/Kolkata and is parsed as 15:30 UTC. The seconds-only pattern drops
                    // the milliseconds, and TimeZone.getTimeZone maps an unknown ID to GMT.
                    formatter.setTimeZone(TimeZone.getTimeZone(timezone));
                    strdate = formatter.format(calendar.getTime());
                    Date current_date = formatter1.parse(strdate);
                    calendar.setTime(current_date);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        }
        return calendar;
    }
}
