/*
 * Builds the data behind resource reports: per-day business-hour windows from a stored
 * business-hours rule, hourly, daily and monthly averages read from archive tables, heat-matrix
 * cells graded against thresholds, and SQL WHERE fragments that pick hourly (DURATION=1) or daily
 * (DURATION=2) archive rows by retention period. getBusinessRuleMap reads a rule row into per-day
 * strings, getBusinessRule parses them into hour and minute keys, and getBizHourTimeStamps turns
 * those into clipped windows. getHeatForDashboard drives the heat path: it resolves the archive
 * table, lists matching resources, chooses thresholds through getAttribThresh or getUserThresh,
 * then calls getAttribAvgArchVal and applyThreshforHeat for each resource. For users who are not
 * privileged, visibility comes from getQueryCondition, which expands the owner's groups through
 * getResourceIdentity. Two static fields keep the last retention periods read by
 * getDailyStartEndTime and are shared by every caller.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Time;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class SegmentReportUtil {

	/**
	 * Hourly-archive retention in days, written by getDailyStartEndTime and setHourlyCleanupDays;
	 * -1 means no row was found, which makes getDailyStartEndTime fall back to 90 days.
	 */
	private static int hourlyCleanupDays = -1;
	/**
	 * Daily-archive retention in days; -2 is the not-found marker that makes getDailyStartEndTime
	 * fall back to 365 days.
	 */
	private static int dailyCleanupDays = -2;
	
	/**
	 * Turns the rule's "H:M-H:M" day strings into Integer entries keyed "<d>_StHour", "<d>_StMin",
	 * "<d>_EndHour" and "<d>_EndMin", with d running from 0 for Sunday to 6 for Saturday, the same
	 * numbering getBizHourTimeStamps gets from DAY_OF_WEEK minus one. When no rule row exists,
	 * getBusinessRuleMap returns an empty map rather than null, so the first lookup below throws
	 * and the exception is logged.
	 */
	public static Hashtable getBusinessRule(String id){
		Hashtable rethash=new Hashtable();
		try{
			if(id!=null)
			{
				HashMap bHourDetail=getBusinessRuleMap(id);
				if(bHourDetail!=null)
				{
					// Example: "9:30-18:0" splits into "9:30" and "18:0", giving start 9 and 30
					// and end 18 and 0. Days left out of the rule hold "25:00-25:00", so their
					// hours become 25.
					String[] sun		= ((String)bHourDetail.get("1")).split("-");
					String[] mon		= ((String)bHourDetail.get("2")).split("-");
					String[] tue		= ((String)bHourDetail.get("3")).split("-");
					String[] wed		= ((String)bHourDetail.get("4")).split("-");
					String[] thu		= ((String)bHourDetail.get("5")).split("-");
					String[] fri		= ((String)bHourDetail.get("6")).split("-");
					String[] sat		= ((String)bHourDetail.get("7")).split("-");

					String[] sun_start	= sun[0].split(":");
					String[] sun_end=sun[1].split(":");
					String[] mon_start	= mon[0].split(":");
					String[] mon_end=mon[1].split(":");
					String[] tue_start	= tue[0].split(":");
					String[] tue_end=tue[1].split(":");
					String[] wed_start	= wed[0].split(":");
					String[] wed_end=wed[1].split(":");
					String[] thu_start	= thu[0].split(":");
					String[] thu_end=thu[1].split(":");
					String[] fri_start	= fri[0].split(":");
					String[] fri_end=fri[1].split(":");
					String[] sat_start	= sat[0].split(":");
					String[] sat_end=sat[1].split(":");

					// Map keys "1" to "7" shift down by one here, so the value under "1" (Sunday)
					// becomes index 0.
					rethash.put("0_StHour",Integer.valueOf(sun_start[0]));
					rethash.put("0_StMin",Integer.valueOf(sun_start[1]));
					rethash.put("1_StHour",Integer.valueOf(mon_start[0]));
					rethash.put("1_StMin",Integer.valueOf(mon_start[1]));
					rethash.put("2_StHour",Integer.valueOf(tue_start[0]));
					rethash.put("2_StMin",Integer.valueOf(tue_start[1]));
					rethash.put("3_StHour",Integer.valueOf(wed_start[0]));
					rethash.put("3_StMin",Integer.valueOf(wed_start[1]));
					rethash.put("4_StHour",Integer.valueOf(thu_start[0]));
					rethash.put("4_StMin",Integer.valueOf(thu_start[1]));
					rethash.put("5_StHour",Integer.valueOf(fri_start[0]));
					rethash.put("5_StMin",Integer.valueOf(fri_start[1]));
					rethash.put("6_StHour",Integer.valueOf(sat_start[0]));
					rethash.put("6_StMin",Integer.valueOf(sat_start[1]));

					rethash.put("0_EndHour",Integer.valueOf(sun_end[0]));
					rethash.put("0_EndMin",Integer.valueOf(sun_end[1]));
					rethash.put("1_EndHour",Integer.valueOf(mon_end[0]));
					rethash.put("1_EndMin",Integer.valueOf(mon_end[1]));
					rethash.put("2_EndHour",Integer.valueOf(tue_end[0]));
					rethash.put("2_EndMin",Integer.valueOf(tue_end[1]));
					rethash.put("3_EndHour",Integer.valueOf(wed_end[0]));
					rethash.put("3_EndMin",Integer.valueOf(wed_end[1]));
					rethash.put("4_EndHour",Integer.valueOf(thu_end[0]));
					rethash.put("4_EndMin",Integer.valueOf(thu_end[1]));
					rethash.put("5_EndHour",Integer.valueOf(fri_end[0]));
					rethash.put("5_EndMin",Integer.valueOf(fri_end[1]));
					rethash.put("6_EndHour",Integer.valueOf(sat_end[0]));
					rethash.put("6_EndMin",Integer.valueOf(sat_end[1]));
				}
			}
		}
		catch(Exception exe){
			// Every split happens before any put, but Integer.valueOf runs during the puts, so a
			// non-numeric part such as "null" can leave rethash partly filled when it is returned.
			AMLog.debug("############ ERROR IN Segment ##########"+exe.toString());
		}
		return rethash;
	}

	/**
	 * Works in two passes. First it collects one timestamp per calendar day from startTime onward,
	 * stepping with Calendar.add so each step keeps the time of day across daylight-saving
	 * changes. Then, for each collected day, it sets that day's business start and end times,
	 * clips them to the requested range and adds a {"start","end"} table. Output is in day order.
	 * A missing key in bHourDetail makes intValue throw on null, and nothing here catches it.
	 */
	public static ArrayList getBizHourTimeStamps(long startTime, long endTime, Hashtable bHourDetail){

		ArrayList dayList=new ArrayList();
		ArrayList retlist=new ArrayList();
		// Zero marks the first pass, when the loop starts from startTime itself.
		long endCounter=0;
		GregorianCalendar calEndDay=new GregorianCalendar();
		calEndDay.setTime(new Date(endTime));
		// Day of month of endTime, used to decide whether a step past endTime still falls on the
		// last day.
		int endday=calEndDay.get(Calendar.DAY_OF_MONTH);

		while(endCounter<=endTime)
		{
			GregorianCalendar cal=new GregorianCalendar();

			if(endCounter==0)
			{
				dayList.add(Long.valueOf(startTime));	
				cal.setTime(new Date(startTime));
			}
			else
			{
				cal.setTime(new Date(endCounter));
			}
			cal.add(Calendar.DAY_OF_MONTH, 1);

			endCounter=cal.getTime().getTime();
			// A step beyond endTime is kept only when it lands on endTime's day of month. Example:
			// start Monday 10:00, end Wednesday 08:00; the steps give Tuesday 10:00, then
			// Wednesday 10:00, which is past the end but on Wednesday, so it is kept and
			// Wednesday's morning window can still be produced. The loop then stops.
			if(endCounter>endTime)
			{
				int endCounterDay=cal.get(Calendar.DAY_OF_MONTH);
				if(endCounterDay==endday)
				{
					dayList.add(Long.valueOf(endCounter));
				}	
			}
			else
			{
				dayList.add(Long.valueOf(endCounter));
			}

		}
		//StartHour & EndHour 
		for(int i=0;i<dayList.size();i++){
			Long dayValue=(Long)dayList.get(i);
			Hashtable bhashtable=new Hashtable();
			/**Calculation of the Weeks Day Value**/
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(dayValue.longValue());
			// Gives 0 for Sunday through 6 for Saturday, the index scheme getBusinessRule uses for
			// its keys.
			int weekday = cal.get(Calendar.DAY_OF_WEEK)-1;
			cal.get(Calendar.HOUR_OF_DAY);

			int BHr_Start=((Integer)bHourDetail.get(weekday+"_StHour")).intValue();
			int BHr_End=((Integer)bHourDetail.get(weekday+"_EndHour")).intValue();
			int BMin_Start=((Integer)bHourDetail.get(weekday+"_StMin")).intValue();
			int BMin_End=((Integer)bHourDetail.get(weekday+"_EndMin")).intValue();
			int BSec_Start=0;
			int BSec_End=0;
			AMLog.debug("BHr_Start=="+BHr_Start);
			AMLog.debug("BHr_End=="+BHr_End);
			// Hour 25 is how getBusinessRuleMap marks a day that is not among the rule's selected
			// days, so such days yield no window.
			if(BHr_Start!=25 && BHr_End!=25){
				long arctime=dayValue.longValue();
				Calendar cal_start=new GregorianCalendar();	
				cal_start.setTime(new Date(arctime));
				// Only hour, minute and second are replaced, so each window keeps the millisecond
				// part of the day's timestamp, which for the first day is startTime's.
				cal_start.set(Calendar.HOUR_OF_DAY, BHr_Start);
				cal_start.set(Calendar.MINUTE, BMin_Start);
				cal_start.set(Calendar.SECOND, BSec_Start);	

				Calendar cal_end=new GregorianCalendar();	
				cal_end.setTime(new Date(arctime));
				cal_end.set(Calendar.HOUR_OF_DAY, BHr_End);
				cal_end.set(Calendar.MINUTE, BMin_End);
				cal_end.set(Calendar.SECOND, BSec_End);

				long arc_start=cal_start.getTime().getTime();
				long arc_end=cal_end.getTime().getTime();


				// Windows are clipped to the requested range. After this clipping arc_end can
				// never exceed endTime, so a start after endTime or after arc_end drops the day.
				if(arc_start<startTime)
					arc_start=startTime;
				if(arc_end>endTime)
					arc_end=endTime;

				if(!(arc_end>endTime||arc_start>endTime||arc_start>arc_end))
				{
					bhashtable.put("start",Long.valueOf(arc_start));	
					bhashtable.put("end",Long.valueOf(arc_end));
					// Hashtable equality compares the start and end entries, so an identical
					// window is added only once.
					if(!retlist.contains(bhashtable))
						retlist.add(bhashtable);
				}
			}
		}
		return retlist;
	}





	/**
	 * Returns the business hours and business days timestamps for the given time interval
	 */
	public static ArrayList getBizHourTimeStamps(long startTime,long endTime, int resid,int attid, String archTable, Hashtable bHourDetail)
	{
		// Widens the int resource id and delegates to the long form.
		return getBizHourTimeStamps(startTime, endTime,(long)resid, attid, archTable, bHourDetail);
	}
	public static ArrayList getBizHourTimeStamps(long startTime,long endTime, long resid,int attid, String archTable, Hashtable bHourDetail)
	{

		// The result depends only on the range and the parsed rule, through the three-argument
		// form.
		return getBizHourTimeStamps(startTime, endTime, bHourDetail);
	}

	/**
	 * Treats the attribute as a non-counter one, so no "Total" entries are produced.
	 */
	public static ArrayList getAttribAvgArchVal(String period,int resID,int attID, String archivedTableName)
	{
		return getAttribAvgArchVal(period, resID, attID, archivedTableName, false);
	}
	/**
	 * Returns a list of hashtables having the Average (and, for counter attributes, Total) values of the given Attribute for the resource specified.
	 * Period "1" gives the values of the last 24 hours, "2" those of the last 30 days,
	 * any other period gives the monthly values of the past 12 months.
	 */
	public static ArrayList getAttribAvgArchVal(String period,int resID,int attID, String archivedTableName, boolean isCounterAttribute)
	{
		return getAttribAvgArchVal(period, (long)resID,attID, archivedTableName, isCounterAttribute);
	}
	/**
	 * Periods "1" and "2" produce one entry per archive row, ordered by time, with "Avg", a
	 * two-digit "Time" label and, for counter attributes, "Total". Any other period produces one
	 * entry per calendar month, covering the current month and the eleven before it. Errors are
	 * printed and whatever was collected so far is returned.
	 */
	public static ArrayList getAttribAvgArchVal(String period,long resID,int attID, String archivedTableName, boolean isCounterAttribute)
	{
		AMConnectionPool.getInstance();
		ResultSet set=null;
		String dataQuery;
		ArrayList retlist=new ArrayList();
		long startTime=0;
		// Every period ends now; only the start differs.
		long endTime=System.currentTimeMillis();
		boolean mnthly=false;
		if(period.equals("1"))//24 hr report
		{
			// 1000*60*60*24 = 86,400,000 ms, the last 24 hours.
			startTime=endTime-(1000L*60*60*24);
		}
		else if(period.equals("2")) //Monthly data...last 30 days
		{
			// The 1000L keeps the product in long: 30 days is 2,592,000,000 ms, which exceeds the
			// int maximum of 2,147,483,647.
			startTime=endTime-(1000L*60*60*24*30);
		}
		else //For One Year
		{
			//Getting all 12 Months from start to end
			Date endTimeAsDate=new Date(endTime);
			Calendar cal=new GregorianCalendar();
			cal.setTime(endTimeAsDate);
			cal.set(Calendar.MILLISECOND,0);
			cal.set(Calendar.SECOND,0);
			cal.set(Calendar.MINUTE,0);
			cal.set(Calendar.HOUR_OF_DAY,0);
			cal.set(Calendar.DAY_OF_MONTH,1);                                
			// Midnight on the first of the month eleven months back. If now is in the sixth month,
			// the start is the first of the seventh month of the previous year, so twelve calendar
			// months are covered, the current partial one included.
			cal.add(Calendar.MONTH,-11);
			startTime=cal.getTimeInMillis();
			mnthly=true;
		}

		if(!mnthly)
		{
			// DURATION=1 rows are the ones the retention lookups below treat as hourly; period "2"
			// switches to DURATION=2, the daily rows.
			String dailyRptCondition=" and DURATION=1 and ARCHIVEDTIME <= "+endTime+" and ARCHIVEDTIME >= "+ startTime;

			if(period.equals("2")) //Monthly data...last 30 days
			{
				dailyRptCondition = " and DURATION=2 and ARCHIVEDTIME <= "+endTime+" and ARCHIVEDTIME >= "+startTime;
			}

			String totalValueColumn = "";
			if( isCounterAttribute ){
				totalValueColumn = "TOTAL as TOTALVALUE,";
			}
			dataQuery="select TOTAL/TOTALCOUNT as AVG,"+totalValueColumn+"ARCHIVEDTIME as Time from "+archivedTableName+" where RESID="+resID+" and ATTRIBUTEID="+attID+dailyRptCondition+" order by ARCHIVEDTIME";
			AMLog.debug("********** Heat Query **********************"+dataQuery);
			try
			{
				Hashtable datahash;
				Calendar cal=Calendar.getInstance();
				set=AMConnectionPool.executeQueryStmt(dataQuery);
				while(set.next())
				{
					datahash=new Hashtable();
					/*
					 * Converting Value to KB for Free Disk Space and Used Disk Space Attributes
					 */
					if(attID==224||attID==11){
						datahash.put("Avg",set.getFloat("AVG")/1024f);
					}
					else if(attID>=3608&&attID<=3619){	//Converting values from KB to GB for MEMORY Utilization attributes
						datahash.put("Avg",set.getFloat("AVG")/1048576f);
					}
					else{
						datahash.put("Avg",set.getFloat("AVG"));
					}
					if( isCounterAttribute ){
						// Stored as an Integer because applyThreshforHeat casts "Total" back to
						// Integer.
						datahash.put("Total", set.getInt("TOTALVALUE"));
					}
					cal.setTimeInMillis(set.getLong("Time"));
					// To get hour in 24 hr format
					int time=0;
					// Calendar.getInstance uses the JVM's default zone, so the label is the local
					// hour; period "2" replaces it with the day of month.
					time=cal.get(Calendar.HOUR_OF_DAY);

					if (period.equals("2"))//If Monthly data then get the date time from calendar
					{
						time = cal.get(Calendar.DAY_OF_MONTH);
					}
					// Pads to two characters, for example 7 becomes "07", so labels match the keys
					// before "|" that getTimeStamps builds from the same positions.
					if(time<10)
					{
						datahash.put("Time", "0"+time);
					}
					else
					{
						datahash.put("Time", String.valueOf(time));
					}
					retlist.add(datahash);
				}
			}
			catch(Exception exe){
				exe.printStackTrace();
			}finally{
				AMConnectionPool.closeResultSet(set);
			}
		}
		else//For Yearly Report -Once in a month
		{
			//Query for Grouping all and getting the value for needed time
			String dailyRptCondition=" and DURATION=2 and ARCHIVEDTIME <= "+endTime+" and ARCHIVEDTIME >= "+ (startTime);
			// Raw TOTAL and TOTALCOUNT are read so the month average is weighted by count rather
			// than being an average of averages.
			dataQuery="select TOTAL,TOTALCOUNT, ARCHIVEDTIME as Month from "+archivedTableName+" where RESID="+resID+" and ATTRIBUTEID="+attID+dailyRptCondition+" order by ARCHIVEDTIME";
			AMLog.debug("********** Heat Query last 12 months **********************"+dataQuery);

			try{
				set=AMConnectionPool.executeQueryStmt(dataQuery);
				int sum_tot = 0;
				int sum_cnt = 0;
				int premnth = 0;
				float avg;
				String mnth_str = new String();
				Calendar cal = Calendar.getInstance();
				String[] months={"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
				// The first row seeds the sums and the month label. With no rows the sums stay 0,
				// and the final step below adds one entry with Avg 0f/0f, which is NaN, and an
				// empty Time label.
				if(set.next()){
					sum_tot += set.getInt("TOTAL");
					sum_cnt += set.getInt("TOTALCOUNT");
					cal.setTimeInMillis(set.getLong("Month"));
					premnth = cal.get(Calendar.MONTH);
					mnth_str = months[premnth];
				}
				while(set.next()){
					cal.setTimeInMillis(set.getLong("Month"));
					// This relies on the ORDER BY: a change of month closes the previous group.
					// Example: rows (TOTAL 10, COUNT 2) and (20, 3) in one month, then (5, 1) in
					// the next, give 30/5 = 6.0 for the first month, and the second month starts
					// at 5/1.
					if (cal.get(Calendar.MONTH) == premnth){
						sum_tot += set.getInt("TOTAL");
						sum_cnt += set.getInt("TOTALCOUNT");
					}
					else{
						avg = ((float)sum_tot/(float)sum_cnt);
						Hashtable datahash=new Hashtable();
						datahash.put("Avg",avg);
						datahash.put("Time", mnth_str);
						retlist.add(datahash);
						// Only the month of the year is compared, so the start date eleven months
						// back keeps any month from appearing in two separate runs.
						premnth = cal.get(Calendar.MONTH);
						mnth_str = months[premnth];
						sum_tot = set.getInt("TOTAL");
						sum_cnt = set.getInt("TOTALCOUNT");
					}
				}
				// The last open group is flushed after the loop. Only this final entry gets
				// "Total" for counter attributes.
				avg = ((float)sum_tot/(float)sum_cnt);
				Hashtable datahash=new Hashtable();
				if( isCounterAttribute ){
					datahash.put("Total", sum_tot);
				}
				datahash.put("Avg",avg);
				datahash.put("Time", mnth_str);
				retlist.add(datahash);
			}
			catch(Exception exe){
				exe.printStackTrace();
			}finally{
				AMConnectionPool.closeResultSet(set);
			}
		}
		return retlist;
	}
	/**
	 * resID and attID may each be comma-separated lists. The first row of the configured-threshold
	 * join over any of those ids supplies all three conditions and values. Without such a row, the
	 * midpoint of the archived minimum and maximum average becomes one shared threshold: critical
	 * GT, warning EQ, clear LT. Example: min 20, max 81, midpoint 50.5, stored as 50; a value of
	 * 60 is critical, 50 is warning and 49 is clear.
	 */
	public static Hashtable getAttribThresh(String resID,String attID, String archivedTableName)
	{
		Hashtable rethash=new Hashtable();
		AMConnectionPool.getInstance();
		ResultSet result1=null;
		ResultSet result2=null;

		// These defaults stay in place when neither query returns a row or a query throws: the
		// conditions remain null and the thresholds 0.
		boolean isthreshcnfgd=false;
		String criticalCondition=null;
		long criticalThreshold=0L;
		String warningCondition=null;
		long warningThreshold=0L;
		String clearCondition=null;
		long clearThreshold=0L;

		try{
			//Threshold Query for getting The Threshold Associated with the Resource 
			String thresholdQuery;
			{
				String resIds = AMSecurityUtil.getLongArrayasString(resID);
				String attIds = AMSecurityUtil.getLongArrayasString(attID);
				thresholdQuery="select CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE from AM_THRESHOLDCONFIG,AM_ATTRIBUTETHRESHOLDMAPPER where AM_THRESHOLDCONFIG.ID=AM_ATTRIBUTETHRESHOLDMAPPER.THRESHOLDCONFIGURATIONID and AM_ATTRIBUTETHRESHOLDMAPPER.ID in ("+resIds+") and AM_ATTRIBUTETHRESHOLDMAPPER.ATTRIBUTE in ("+attIds+")";

				AMLog.debug("********** Threshold Query if  threshold CONFIGURED **********************"+thresholdQuery);
				result1=AMConnectionPool.executeQueryStmt(thresholdQuery);
				if(result1.next()){
					isthreshcnfgd=true;
					criticalCondition=result1.getString(1);
					criticalThreshold=result1.getLong(2);
					warningCondition=result1.getString(3);
					warningThreshold=result1.getLong(4);
					clearCondition=result1.getString(5);
					clearThreshold=result1.getLong(6);
				}
				else{
					isthreshcnfgd=false;//Threshold Not Configured for this Resource
					/* If Threshold not configured Finding Min and Max Value of that Attribute and considering that as Threshold */
					thresholdQuery="select min(TOTAL/TOTALCOUNT) as Min, max(TOTAL/TOTALCOUNT) as Max from "+archivedTableName +" where RESID in ("+AMSecurityUtil.getLongArrayasString(resID)+") and ATTRIBUTEID in ("+AMSecurityUtil.getLongArrayasString(attID)+")";
					AMLog.debug("********** Threshold Query if no threshold configured **********************"+thresholdQuery);
					result2=AMConnectionPool.executeQueryStmt(thresholdQuery);
					
					// For a comma list of attributes attID_int stays 0, so neither unit division
					// below is applied.
					int attID_int = 0;
					if(!attID.contains(",")) //To verify if not grouped attributes 
						attID_int = Integer.parseInt(attID);
					
					if(result2.next()){
						float min = result2.getFloat("Min");
						float max = result2.getFloat("Max");	
						if(attID_int>=3608 && attID_int<=3619){
							// Converts to the larger unit and rounds to two decimals. Example:
							// 1,610,613 / 1,048,576 ≈ 1.536, times 100 rounds to 154, giving 1.54.
							min = Math.round((result2.getFloat("Min")/1048576f)* 100.0f) / 100.0f ;
							max = Math.round((result2.getFloat("Max")/1048576f)* 100.0f) / 100.0f;
						}
						else if(attID_int==224||attID_int==11){
							min = Math.round((result2.getFloat("Min")/1024f)* 100.0f) / 100.0f ;
							max = Math.round((result2.getFloat("Max")/1024f)* 100.0f) / 100.0f;
						}
						float avg = (min + max)/2;
						warningCondition = "EQ";
						// The cast truncates, so a midpoint of 50.9 becomes 50.
						warningThreshold = (long)avg;
						clearCondition = "LT";
						clearThreshold = (long)avg;
						criticalCondition = "GT";
						criticalThreshold = (long)avg;
					}
				}			
				if(result1!=null)
					result1.close();
				if(result2!=null)
					result2.close();
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		// All seven keys are always present. The longs box to Long and the flag to Boolean, the
		// types applyThreshforHeat and getThresholdLegendData cast to.
		rethash.put("criticalCondition",criticalCondition);
		rethash.put("criticalThreshold",criticalThreshold);
		rethash.put("warningCondition",warningCondition);
		rethash.put("warningThreshold",warningThreshold);
		rethash.put("clearCondition",clearCondition);
		rethash.put("clearThreshold",clearThreshold);
		rethash.put("isthreshcnfgd",isthreshcnfgd);
		return rethash;
	}

	/**
	 * Set 1 is clear, set 2 is warning and set 3 is critical, stored under the same keys
	 * getAttribThresh uses so either table can feed applyThreshforHeat. Long.valueOf throws
	 * NumberFormatException to the caller for a decimal or non-numeric value.
	 */
	public static Hashtable getUserThresh(boolean isthreshcnfgd, String thCndn1, String thValue1,String thCndn2, String thValue2,String thCndn3, String thValue3)
	{
		Hashtable rethash=new Hashtable();
		long criticalThreshold=Long.valueOf(thValue3).longValue();
		long warningThreshold=Long.valueOf(thValue2).longValue();
		long clearThreshold=Long.valueOf(thValue1).longValue();
		rethash.put("criticalCondition",thCndn3);
		rethash.put("criticalThreshold",criticalThreshold);
		rethash.put("warningCondition",thCndn2);
		rethash.put("warningThreshold",warningThreshold);
		rethash.put("clearCondition",thCndn1);
		rethash.put("clearThreshold",clearThreshold);
		rethash.put("isthreshcnfgd",isthreshcnfgd);
		return rethash;
	}

	public static ArrayList applyThreshforHeat(ArrayList data, Hashtable thresholdhash)
	{
		return applyThreshforHeat(data, thresholdhash, false);
	}
	/**
	 * Grades each entry critical, then warning, then clear; the first match wins. Codes: critical
	 * is 1 with configured thresholds and 3 with derived ones, warning is 4 and 2 respectively,
	 * clear is 5, and no match is -1. The value is truncated to long before comparing, so 49.9 is
	 * tested as 49. "Time" is copied through unchanged, so the cells line up with the
	 * getTimeStamps keys.
	 */
	public static ArrayList applyThreshforHeat(ArrayList data, Hashtable thresholdhash, boolean isCounterAttribute)
	{
		ArrayList retlist=new ArrayList();
		for(int i=0;i<data.size();i++)
		{
			Hashtable hash=(Hashtable)data.get(i);
			float value=(Float)hash.get("Avg");
			String time=(String)hash.get("Time");
			Hashtable datahash=new Hashtable();
			if( isCounterAttribute ){
				// For counter attributes the Integer "Total" replaces the average as the value
				// under test.
				value = ((Integer)hash.get("Total")).intValue();
			}
			if(doesThresholdMatch((long)value, (String)thresholdhash.get("criticalCondition"), ((Long)thresholdhash.get("criticalThreshold")).longValue()))
			{
				if(((Boolean)thresholdhash.get("isthreshcnfgd")).booleanValue())
					datahash.put("Data",1);
				else
					datahash.put("Data",3);
				datahash.put("Time", time);
			}
			else if(doesThresholdMatch((long)value, (String)thresholdhash.get("warningCondition"), ((Long)thresholdhash.get("warningThreshold")).longValue()))
			{
				if(((Boolean)thresholdhash.get("isthreshcnfgd")).booleanValue())
					datahash.put("Data",4);
				else
					datahash.put("Data",2);
				datahash.put("Time", time);
			}
			else if(doesThresholdMatch((long)value, (String)thresholdhash.get("clearCondition"), ((Long)thresholdhash.get("clearThreshold")).longValue()))
			{
				datahash.put("Data",5);
				datahash.put("Time", time);
			}
			else
			{
				AMLog.debug("***************** NO TRESH ************"+value);
				datahash.put("Data",-1);
				datahash.put("Time", time);
			}
			retlist.add(datahash);
		}
		return retlist;
	}

	/**
	 * Returns "key|label" strings for the report's x-axis; each key equals the "Time" string
	 * getAttribAvgArchVal gives the matching row. Period "1" yields 24 hourly labels ending at the
	 * current hour, period "2" yields 30 daily labels, and any other period yields 12 monthly
	 * labels.
	 */
	public static ArrayList getTimeStamps(String period){

		ArrayList retlist=new ArrayList();
		long endtime=System.currentTimeMillis();
		long starttime=0;
		long diff=0;
		Date startTimeAsDate;
		Calendar cal;

		if(period!=null && period.equals("1")){
			starttime=endtime-(23L*1000L*3600L);
			diff=1000L*3600L;//Time difference between hours
			for(int i=0;i<24;i++){
				// java.sql.Time prints local hh:mm:ss, so the first two characters are the hour.
				// For example, 14:37:05 gives "14|14:00".
				Time current=new Time(starttime);
				current.setTime(starttime);
				retlist.add(current.toString().substring(0,2)+"|" +current.toString().substring(0,2)+":00");
				starttime=starttime+diff;
			}
		}
		else if(period!=null && period.equals("2")){
			// The 30 labels run from 30 days ago up to one day ago, one day apart.
			starttime=endtime-(30L*1000L*3600L*24L);
			diff=1000L*3600L*24L;//Time difference between days
			for(int i=0;i<30;i++){
				Date current=new Date(starttime);
				current.setTime(starttime);
				// Date.toString has the form "EEE MMM dd HH:mm:ss zzz yyyy", so positions 8-10
				// hold the two-digit day and 4-10 hold "MMM dd".
				retlist.add(current.toString().substring(8,10)+"|"+current.toString().substring(4,10));
				starttime=starttime+diff;
			}
		}
		else{
			// 365 days back, moved to the first of that month. Each iteration adds a month before
			// taking its label, so the labels run from the month after the start through the month
			// containing now.
			startTimeAsDate=new Date(endtime-(365L*24L*1000L*3600L));
			cal=new GregorianCalendar();
			cal.setTime(startTimeAsDate);
			cal.set(Calendar.MILLISECOND,0);
			cal.set(Calendar.SECOND,0);
			cal.set(Calendar.MINUTE,0);
			cal.set(Calendar.HOUR_OF_DAY,0);
			cal.set(Calendar.DAY_OF_MONTH,1);

			for(int i=0;i<12;i++){
				cal.add(Calendar.MONTH,1);
				Date timeAsDate=new Date(cal.getTimeInMillis());
				/*
				 * Month label followed by the year
				 */
				retlist.add(timeAsDate.toString().substring(4,7)+"|"+timeAsDate.toString().substring(4,7)+" "+timeAsDate.toString().substring(24,28));
			}
		}
		return retlist;
	}

	/**
	 * Builds legend strings of the form "symbol#value". With configured thresholds, critical and
	 * warning fill "critical" and "warning" and "clear3" and "clear2" get "-NA-"; with derived
	 * thresholds it is the other way round. The suffixes 3 and 2 match the Data codes
	 * applyThreshforHeat gives those derived cases. Example, derived midpoint 50: clear3 "> #50",
	 * clear2 "= #50", clear1 "< #50".
	 */
	public static Hashtable getThresholdLegendData(Hashtable threshold){
		Hashtable rethash=new Hashtable();
		//critical
		boolean isthreshcnfgd=((Boolean)threshold.get("isthreshcnfgd")).booleanValue();
		String critCndnInSpclChar=getThresholdCondition((String)threshold.get("criticalCondition"));
		if(isthreshcnfgd)
		{
			rethash.put("critical",critCndnInSpclChar+"#"+ (Long)threshold.get("criticalThreshold"));
			rethash.put("clear3","-NA-");
		}
		else
		{
			rethash.put("clear3",critCndnInSpclChar+"#"+ (Long)threshold.get("criticalThreshold"));
			rethash.put("critical","-NA-");
		}
		//warning
		String warnCndnInSpclChar=getThresholdCondition((String)threshold.get("warningCondition"));
		if(isthreshcnfgd)
		{
			rethash.put("warning",warnCndnInSpclChar+"#"+ (Long)threshold.get("warningThreshold"));
			rethash.put("clear2","-NA-");
		}
		else
		{
			rethash.put("clear2",warnCndnInSpclChar+"#"+ (Long)threshold.get("warningThreshold"));
			rethash.put("warning","-NA-");
		}
		//clear
		String clearCndnInSpclChar=getThresholdCondition((String)threshold.get("clearCondition"));
		rethash.put("clear1",clearCndnInSpclChar+"#"+ (Long)threshold.get("clearThreshold"));
		rethash.put("isthreshcnfgd",isthreshcnfgd);
		return rethash;
	}
	/**
	 * Maps the stored code to a symbol with a trailing space; an unknown code gives "-NA-". The
	 * argument must not be null, since equals is called on it.
	 */
	public static String getThresholdCondition(String condition)
	{
		if (condition.equals("EQ"))
			return "= ";
		else if (condition.equals("NE"))
			return "!= ";
		else if (condition.equals("GT"))
			return "> ";
		else if (condition.equals("LT"))
			return "< ";
		else if (condition.equals("LE"))
			return "<= ";
		else if (condition.equals("GE"))
			return ">= ";
		else
			return "-NA-";
	}

	public static Hashtable getHeatForDashboard(String attributelist,String period,int isUserThresh,boolean isthreshcnfgd,String thCndn1,String thValue1,String thCndn2, String thValue2, String thCndn3, String thValue3)
	{
		return getHeatForDashboard(attributelist,period,isUserThresh,isthreshcnfgd,thCndn1,thValue1,thCndn2,thValue2,thCndn3,thValue3,null);
	}
	/**
	 * attributelist is one attribute id or several joined by "|"; the first id alone sets the
	 * display name and the archive table used for every resource. The result holds "monitortype",
	 * "heatdata" (a list of {"MO","Heat"} tables) and "thresholdlegend". An exception in the
	 * second block is printed and leaves the last two keys unset.
	 */
	public static Hashtable getHeatForDashboard(String attributelist,String period,int isUserThresh,boolean isthreshcnfgd,String thCndn1,String thValue1,String thCndn2, String thValue2, String thCndn3, String thValue3,HttpServletRequest request)
	{
		Hashtable rethash=new Hashtable();
		String query=new String();
		ResultSet rs=null;
		new AMConnectionPool();
		// Example: "711|712" takes "711". This parse sits outside any try, so a non-numeric id
		// throws to the caller.
		if(attributelist.indexOf("|")!=-1)
		{
			String attribid=attributelist;
			attribid=attributelist.substring(0,attributelist.indexOf("|"));
			query="select a.DISPLAYNAME,ae.ARCHIVEDDATA_TABLENAME from AM_ATTRIBUTES a ,AM_ATTRIBUTES_EXT ae where a.ATTRIBUTEID="+(Long.parseLong(attribid))+" and a.ATTRIBUTEID=ae.ATTRIBUTEID";
		}
		else{
			query="select a.DISPLAYNAME,ae.ARCHIVEDDATA_TABLENAME from AM_ATTRIBUTES a ,AM_ATTRIBUTES_EXT ae where a.ATTRIBUTEID="+(Long.parseLong(attributelist))+" and a.ATTRIBUTEID=ae.ATTRIBUTEID";
		}
		// Stays "" when the attribute row is missing, which then becomes the table name in every
		// later query.
		String archivedTableName=new String();
		try {	
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next())
			{
				rethash.put("monitortype", rs.getString("DISPLAYNAME"));
				archivedTableName = AMSecurityUtil.matchTableNamePattern(rs.getString("ARCHIVEDDATA_TABLENAME"));
			}
			if(rs!=null)
				rs.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		//getting resourceids for particular attribute

		Vector moNameList=new Vector();
		Vector resIDList=new Vector();
		Vector attIDList=new Vector();

		getResourceTypes(attributelist);


		// Rewrites the "|" list as a comma list, for example "711|712" becomes "711,712".
		StringTokenizer tok=new StringTokenizer(attributelist,"|");
		StringBuffer attribcndn=new StringBuffer();
		String t=null;
		int p=0;
		while (tok.hasMoreTokens())
		{
			t=tok.nextToken();
			if(p==0)
			{
				attribcndn.append(t);
			}
			else
			{
				attribcndn.append(","+t);
			}
			p++;
		}
		String moquery=new String();
		// Privileged users see every managed object whose type matches an attribute's resource
		// type. Other users are limited by getQueryCondition for the request's remote user, or to
		// the single id -1 when there is no request.
		if(Constants.isPrivilegedUser(request))
			moquery="select mo.DISPLAYNAME,mo.RESOURCEID,att.ATTRIBUTEID from AM_ManagedObject as mo,AM_ATTRIBUTES as att  where mo.TYPE=att.RESOURCETYPE and att.ATTRIBUTEID in ("+AMSecurityUtil.getLongArrayasString(attribcndn.toString())+") order by mo.DISPLAYNAME";
		else
		{ 
			// Fetch only the resources associated to the user
			String oprcondition="";
			if(request!=null)
				oprcondition=getQueryCondition("mo.RESOURCEID", request.getRemoteUser());
			else
				oprcondition="mo.RESOURCEID in (-1) ";

			moquery="select mo.DISPLAYNAME,mo.RESOURCEID,att.ATTRIBUTEID from AM_ManagedObject as mo,AM_ATTRIBUTES as att  where mo.TYPE=att.RESOURCETYPE and "+oprcondition+"and att.ATTRIBUTEID in ("+AMSecurityUtil.getLongArrayasString(attribcndn.toString())+") order by mo.DISPLAYNAME";
		}
		try {	
			rs = AMConnectionPool.executeQueryStmt(moquery);
			p=0;
			// The three vectors are filled in step, so index i in each refers to the same row. A
			// resource appears once for each matching attribute.
			while(rs.next())
			{
				moNameList.add(rs.getString("DISPLAYNAME"));
				resIDList.add(rs.getString("RESOURCEID"));
				attIDList.add(rs.getString("ATTRIBUTEID"));
			}
			if(rs!=null)
				rs.close();
			ArrayList moheatlist=new ArrayList();

			Hashtable threshold = new Hashtable();

			// Use the configured thresholds unless the user supplied his own
			if(isUserThresh!=1)
				threshold = getAttribThresh(getStringList(resIDList),attribcndn.toString(), archivedTableName);
			else
				threshold = getUserThresh(isthreshcnfgd,thCndn1, thValue1,thCndn2,thValue2,thCndn3,thValue3);

			Hashtable thresholdlegend=getThresholdLegendData(threshold);
			/*
			for remove EUM group(parent)from heat matrix 
			*/
			ArrayList eumParentResid = getEumParentResIds();
			for(int i=0;i<resIDList.size();i++){
				String rid = (String)resIDList.get(i);
				// Resources that appear as a PARENTID in the EUM mapping are skipped. The
				// comparison is between strings, so both sides must print ids the same way.
				if(!eumParentResid.contains(rid)){
					Hashtable moattrib = new Hashtable();
					//Because period=1 for 24 hrs report and >1 for monthly reports,the corressponding AVG is called						

					ArrayList avgdata = getAttribAvgArchVal(period, Integer.parseInt((String)resIDList.get(i)),Integer.parseInt((String)attIDList.get(i)),archivedTableName);
					ArrayList heatlist=applyThreshforHeat(avgdata,threshold);
					moattrib.put("MO",(String)moNameList.get(i));
					moattrib.put("Heat",heatlist);
					moheatlist.add(moattrib);
				}
			}
			rethash.put("heatdata", moheatlist);
			rethash.put("thresholdlegend",thresholdlegend);

		}
		catch(Exception e){
			e.printStackTrace();

		}
		return rethash;
	}

	/**
	 * Each row's first column is turned into a String with ""+ so callers can compare it with
	 * string resource ids. On an error the ids collected so far are returned.
	 */
	public static ArrayList getEumParentResIds(){
		ArrayList eumParentsList = new ArrayList();
		String qry = "select Distinct(PARENTID) from AM_EUM_PARENTCHILD_MAPPING";
		try{
			ArrayList list = DBUtil.getRows(qry);
			for(int i = 0;i<list.size();i++){
				ArrayList list1 = (ArrayList)list.get(i);
				eumParentsList.add(""+list1.get(0));
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}

		return eumParentsList;
	}


	/**
	 * The ids are read from the first column of each row that DBUtil.getRows returns.
	 */
	public static ArrayList getEumParentIds(Vector resIDList){

		ArrayList eumParentsList = new ArrayList();
		String condition ="";
		ResultSet rs=null;
		try{

			// The "and " prefix lets the PARENTID list extend the join condition in the query that
			// follows.
			condition ="and "+Constants.getCondition("PARENTID", resIDList); 
			// The join to AM_ManagedObject keeps only parents that exist as managed objects;
			// DISPLAYNAME is read but only column 0 is used.
			String qry = "select Distinct(PARENTID),DISPLAYNAME  from AM_EUM_PARENTCHILD_MAPPING,AM_ManagedObject where PARENTID=RESOURCEID "+condition;
			ArrayList list = DBUtil.getRows(qry); 
			for(int i = 0;i<list.size();i++){
				ArrayList list1 = (ArrayList)list.get(i);
				eumParentsList.add(""+list1.get(0));
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			try{
				AMConnectionPool.closeStatement(rs);
			}catch(Exception ex){
				ex.printStackTrace();
			}

		}
		return eumParentsList;
	}
	/**
	 * Converts the "|" list to a comma list, then returns one quoted resource type per matching
	 * attribute row, such as 'A','B', with duplicates kept. No rows gives "", and an error gives
	 * null.
	 */
	public static String getResourceTypes(String attributeid)
	{
		StringTokenizer tok=new StringTokenizer(attributeid,"|");
		boolean first=true;
		String attrid = "";
		while (tok.hasMoreTokens())
		{
			String t=tok.nextToken();
			if(first)
			{
				attrid=attrid+t;
				first=false;	
			}
			else
				attrid=attrid+","+t;
		}

		ResultSet rs=null;
		try
		{		
			String q="select resourcetype from AM_ATTRIBUTES where ATTRIBUTEID in ("+AMSecurityUtil.getLongArrayasString(attrid)+")";
			rs	= AMConnectionPool.executeQueryStmt(q);	
			first=true;
			String temp="";
			String allrestype="";

			while(rs.next())
			{
				temp=rs.getString("resourcetype");
				if(first){
					allrestype=allrestype+"'"+temp+"'";
					first=false;
				}
				else
					allrestype=allrestype+",'"+temp+"'";

			}
			rs.close();
			return allrestype;
		}
		catch(Exception e){

			e.printStackTrace();
		}
		return null;

	}
	/**
	 * Joins the elements with commas and no quoting, for example ["5","9"] gives "5,9". A null or
	 * empty vector gives a single space.
	 */
	public static String getStringList(Vector v)
	{
		StringBuffer condition=new StringBuffer();
		if(v==null)
			return " ";	
		else
		{
			if(v!=null && v.size()==0)
			{
				return " ";
			}
			else
			{
				for(int i=0;i<v.size();i++)
				{
					if((i+1)==v.size())
					{
						condition.append(v.get(i));
					}
					else
					{
						condition.append(v.get(i)+",");
					}

				}
			}
		}
		return condition.toString();
	}

	/**
	 * Reads the business-hours row for id and maps "1" (Sunday) to "7" (Saturday) onto
	 * "startHour:startMinute-endHour:endMinute" strings. Any day not named in SELECTEDDAYS becomes
	 * "25:00-25:00". A missing row, a non-numeric id or any other exception gives an empty map.
	 */
	public static HashMap getBusinessRuleMap(String id)
	{
		ResultSet set=null;
		HashMap busi=new HashMap();
		PreparedStatement ps =null;
		try{

			ps=AMConnectionPool.getPreparedStatement("select * from AM_BUSINESSHOURSDETAILS where id=?");
			ps.setLong(1,Long.parseLong(id));
			set=AMConnectionPool.executeQuery(ps);
			if(set.next())
			{
				String monstmin		= set.getString("MONDAYSTARTMINUTE");
				String monedmin		= set.getString("MONDAYENDMINUTE");
				String tuestmin		= set.getString("TUESDAYSTARTMINUTE");
				String tueedmin		= set.getString("TUESDAYENDMINUTE");
				String wedstmin		= set.getString("WEDNESDAYSTARTMINUTE");
				String wededmin		= set.getString("WEDNESDAYENDMINUTE");
				String thustmin		= set.getString("THURSDAYSTARTMINUTE");
				String thuedmin		= set.getString("THURSDAYENDMINUTE");
				String fristmin		= set.getString("FRIDAYSTARTMINUTE");
				String friedmin		= set.getString("FRIDAYENDMINUTE");
				String satstmin		= set.getString("SATURDAYSTARTMINUTE");
				String satedmin		= set.getString("SATURDAYENDMINUTE");
				String sunstmin		= set.getString("SUNDAYSTARTMINUTE");
				String sunedmin		= set.getString("SUNDAYENDMINUTE");
				// Example: "9:0-18:30". A null column is concatenated as the text "null", which
				// then fails Integer.valueOf in getBusinessRule.
				String sun			= set.getString("SUNDAYSTARTTIME")+":"+sunstmin+"-"+set.getString("SUNDAYENDTIME")+":"+sunedmin;
				String mon			= set.getString("MONDAYSTARTTIME")+":"+monstmin+"-"+set.getString("MONDAYENDTIME")+":"+monedmin;
				String tue			= set.getString("TUESDAYSTARTTIME")+":"+tuestmin+"-"+set.getString("TUESDAYENDTIME")+":"+tueedmin;
				String wed			= set.getString("WEDNESDAYSTARTTIME")+":"+wedstmin+"-"+set.getString("WEDNESDAYENDTIME")+":"+wededmin;
				String thu			= set.getString("THURSDAYSTARTTIME")+":"+thustmin+"-"+set.getString("THURSDAYENDTIME")+":"+thuedmin;
				String fri			= set.getString("FRIDAYSTARTTIME")+":"+fristmin+"-"+set.getString("FRIDAYENDTIME")+":"+friedmin;
				String sat			= set.getString("SATURDAYSTARTTIME")+":"+satstmin+"-"+set.getString("SATURDAYENDTIME")+":"+satedmin;
				String selected		= set.getString("SELECTEDDAYS");
				// Starts with all seven day numbers, removes the selected ones, and blanks
				// whatever remains. Example: "Monday,Tuesday" leaves 1, 4, 5, 6 and 7 to be set to
				// 25:00. Names are split on "," without trimming, so each must match exactly apart
				// from letter case.
				ArrayList a			= new ArrayList();
				a.add("1");
				a.add("2");
				a.add("3");
				a.add("4");
				a.add("5");
				a.add("6");
				a.add("7");
				String[] temp		= selected.split(",");
				for(int i=0;i<temp.length;i++)
				{
					String key=getDayValue(temp[i]);
					if(a.contains(key))
					{
						// key is a String, so this calls remove(Object) and removes by value, not
						// by index.
						a.remove(key);
					}
				}
				for(int g=0;g<a.size();g++)
				{
					int k		= Integer.parseInt(a.get(g).toString());
					if(k==1)
					{
						sun="25:00-25:00";
					}
					if(k==2)
					{
						mon="25:00-25:00";
					}
					if(k==3)
					{
						tue="25:00-25:00";
					}
					if(k==4)
					{
						wed="25:00-25:00";
					}
					if(k==5)
					{
						thu="25:00-25:00";
					}
					if(k==6)
					{
						fri="25:00-25:00";
					}
					if(k==7)
					{
						sat="25:00-25:00";
					}
				}
				busi.put("1",sun);
				busi.put("2",mon);
				busi.put("3",tue);
				busi.put("4",wed);
				busi.put("5",thu);
				busi.put("6",fri);
				busi.put("7",sat);	
			}
		}catch(Exception ex){

			ex.printStackTrace();
			// The finally block still closes the result set and statement before this return takes
			// effect.
			return busi;
		}finally
		{
			AMConnectionPool.closeResultSet(set);
			AMConnectionPool.closePreparedStatement(ps);

		}

		return busi;
	}
	/**
	 * Numbers days 1 (Sunday) to 7 (Saturday), the same as Calendar.DAY_OF_WEEK, ignoring letter
	 * case. Anything else gives "0", which matches none of the keys getBusinessRuleMap uses.
	 */
	public static String getDayValue(String day)
	{
		if("sunday".equalsIgnoreCase(day))
		{
			return "1";
		}
		else if("monday".equalsIgnoreCase(day))
		{
			return "2";
		}
		else if("tuesday".equalsIgnoreCase(day))
		{
			return "3";
		}
		else if("wednesday".equalsIgnoreCase(day))
		{
			return "4";
		}
		else if("thursday".equalsIgnoreCase(day))
		{
			return "5";
		}
		else if("friday".equalsIgnoreCase(day))
		{
			return "6";
		}
		else if("saturday".equalsIgnoreCase(day))
		{
			return "7";
		}
		else
			return "0";
	}

	/**
	 * Splits the requested range between hourly and daily archive data. Returns {hourlyStart,
	 * hourlyEnd, dailyStart, dailyEnd}, where zeros mean that part is not used. Retention comes
	 * from SCHEDULE_INTERVAL in hours, divided by 24 to give days; without a row the defaults are
	 * 90 days hourly and 365 days daily.
	 */
	public static long[] getDailyStartEndTime(long hourlyRptStartTime, long hourlyRptEndTime, String tableName)
	{
		//out of the hourly report time period to query from hourly table and remaining in the daily table
		long tmpHourlyCleanupDays = 90;
		long tmpDailyCleanupDays = 365;

		String oldhourlyCleanupQuery = "SELECT  SCHEDULE_INTERVAL FROM  AM_DataCleanupInfo  where TABLENAME='"+tableName+"' AND CONDITIONS='DURATION=1'";
		String hourlyCleanupQuery = "SELECT  SCHEDULE_INTERVAL FROM  AM_DataCleanupInfo  where TABLENAME=? AND CONDITIONS='DURATION=1'";
		FormatUtil.printQueryChange("ReportUtilities.java", oldhourlyCleanupQuery, hourlyCleanupQuery);
		
		ResultSet hourlyCleanupSet = null;
		PreparedStatement ps=null;
		try
		{
			AMConnectionPool.getInstance();
			ps = AMConnectionPool.getPreparedStatement(hourlyCleanupQuery);
			ps.setString(1, tableName);
			hourlyCleanupSet = AMConnectionPool.executeQuery(ps);
			if (hourlyCleanupSet.next())
			{
				String hourlyCleanup = hourlyCleanupSet.getString("SCHEDULE_INTERVAL");
				// Integer division truncates, so 2160 gives 90 and 2170 also gives 90. The static
				// field keeps this value, and if the query throws, the field keeps its earlier
				// value, including one set through setHourlyCleanupDays.
				hourlyCleanupDays = (Integer.parseInt(hourlyCleanup))/24;
			}
			else
			{
				// Resets the shared field so a row removed since the last call makes this call use
				// the 90-day default.
				hourlyCleanupDays = -1;
			}
		}
		catch( Exception ee )
		{
			ee.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(hourlyCleanupSet);
			AMConnectionPool.closePreparedStatement(ps);
		}
		if ( hourlyCleanupDays != -1 )
		{
			tmpHourlyCleanupDays = hourlyCleanupDays;
		}

		String dailyCleanupQuery = "SELECT  SCHEDULE_INTERVAL FROM  AM_DataCleanupInfo  where TABLENAME=? AND CONDITIONS='DURATION=2'";  

		ResultSet dailyCleanupSet = null;
		try
		{
			ps = AMConnectionPool.getPreparedStatement(dailyCleanupQuery);
			ps.setString(1, tableName);
			dailyCleanupSet = AMConnectionPool.executeQuery(ps);
			if (dailyCleanupSet.next())
			{
				String hourlyCleanup = dailyCleanupSet.getString("SCHEDULE_INTERVAL");
				// Same hours-to-days conversion for the DURATION=2 row; -2 below marks no row.
				dailyCleanupDays = (Integer.parseInt(hourlyCleanup))/24;
			}
			else
			{
				dailyCleanupDays = -2;
			}
		}
		catch( Exception ee )
		{
			ee.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(dailyCleanupSet);
			AMConnectionPool.closePreparedStatement(ps);
		}
		if ( dailyCleanupDays != -2 )
		{
			tmpDailyCleanupDays = dailyCleanupDays;
		}

		long toReturn[] = new long[4];     //[0]=hourlystartTime,[1]=hourlyEndTime,[2]=dailyStartTime,[3]=dailyEndTime
		long currenttime = System.currentTimeMillis();
		long Hstarttime = currenttime - (tmpHourlyCleanupDays*24L*3600L*1000L);
		long Hendtime = currenttime;
		long Dstarttime = Hendtime - (tmpDailyCleanupDays*24L*3600L*1000L);
		long Dendtime = Hendtime;
		long dailyRptStartTime = 0;
		long dailyRptEndTime = 0;
		long hourRptSTtime = 0;
		long hourRptEDtime = 0;
		// Long division already truncates, so a range starting 90 days and 23 hours ago counts as
		// 90 days.
		long timediff = currenttime - hourlyRptStartTime;
		long dayDiff = Math.round(timediff/(1000L*3600L*24L));
		// Example with 90-day retention: a report starting 120 days ago and ending now gets hourly
		// data from 90 days ago to the end, and daily data from 120 to 90 days ago. If it ends 100
		// days ago, before the hourly limit, the whole range goes to daily and both hourly entries
		// are 0. A start within the retention gives all hourly, and the daily entries stay 0.
		if(dayDiff  > tmpHourlyCleanupDays){
			hourRptEDtime = hourlyRptEndTime;	
			hourRptSTtime = Hstarttime;
			dailyRptEndTime = hourRptSTtime; 
			dailyRptStartTime = hourlyRptStartTime;
			if(hourlyRptEndTime < dailyRptEndTime)
			{
				dailyRptEndTime = hourlyRptEndTime;
				hourRptEDtime = 0;
				hourRptSTtime = 0;
			}
		}else{
			hourRptEDtime = hourlyRptEndTime;
			hourRptSTtime = hourlyRptStartTime;
		}
		toReturn[0] = hourRptSTtime;
		toReturn[1] = hourRptEDtime;
		toReturn[2] = dailyRptStartTime;
		toReturn[3] = dailyRptEndTime;
		AMLog.debug("SegmentReportUtil toreturn : "+toReturn[0]+" "+toReturn[1]+" "+toReturn[2]+" "+toReturn[3]);
	return toReturn;
	}

	


	/**
	 * Reads both retention periods in one query and builds the condition through getTimeCondition.
	 * Unknown CONDITIONS values are ignored, a missing period stays -1 so getTimeCondition uses
	 * its default, and any exception gives "".
	 */
	public static String getHourlyDailyCondition( String tableName , String column, long startTime, long endTime) {
		PreparedStatement ps = null;
		ResultSet set = null;
		long hourlyRetentionDays = -1;
		long dailyRetentionDays = -1;
		try{
			ps = AMConnectionPool.getPreparedStatement("SELECT  CONDITIONS,SCHEDULE_INTERVAL FROM  AM_DataCleanupInfo  where TABLENAME=?");
			ps.setString(1, tableName);
			set = AMConnectionPool.executeQuery(ps);
			while (set.next()) {
				String conditions = set.getString("CONDITIONS");
				String scheduleInterval = set.getString("SCHEDULE_INTERVAL");
				if (conditions.equals("DURATION=1")) {
					hourlyRetentionDays = (Long.parseLong(scheduleInterval)) / 24;
				}
				else if (conditions.equals("DURATION=2")) {
					dailyRetentionDays = (Long.parseLong(scheduleInterval)) / 24;
				}
			}
			return getTimeCondition(column,startTime,endTime,hourlyRetentionDays,dailyRetentionDays);
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(set);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return "";
	}

	public static String getTimeCondition(long startTime,long endTime,long hourlyRetentionDays,long dailyRetentionDays){
		// Uses ARCHIVEDTIME as the column.
		return getTimeCondition("ARCHIVEDTIME", startTime, endTime, hourlyRetentionDays, dailyRetentionDays);
	}

	/**
	 * Produces "(" followed by terms "(col > s AND col <= e AND DURATION = d)" joined with OR,
	 * then ")". Each lower bound is exclusive and each upper bound inclusive. Spans of at most two
	 * whole days, or spans lying entirely before the hourly retention start, become one term.
	 * Longer spans are split into a partial first day, the middle days read from daily data, and a
	 * partial last day; each partial day is split again at hourlyStartTime.
	 */
	public static String getTimeCondition(String column ,long startTime,long endTime,long hourlyRetentionDays,long dailyRetentionDays){

		List<TimeRangeData> timeRangeDataList = new ArrayList<>();
		StringBuilder conditionBuilder = new StringBuilder();


		long currenttime = System.currentTimeMillis();

		hourlyRetentionDays = (hourlyRetentionDays <= 0) ? 90 : hourlyRetentionDays; // If the hourlyCleanupDays value is not fetched then use default 90 days
		dailyRetentionDays = (dailyRetentionDays <= 0) ? 365 : dailyRetentionDays; // If the dailyCleanupDays value is not fetched then use default 365 days

		long hourlyStartTime = currenttime - (hourlyRetentionDays*24L*3600L*1000L);
		long dailyStartTime = currenttime - (dailyRetentionDays*24L*3600L*1000L);

		ZoneId zoneId = ZoneId.systemDefault();

		// Dropping to seconds also drops the milliseconds from the first day's start and the last
		// day's end used below; for example 1,700,000,000,123 becomes 1,700,000,000,000.
		ZonedDateTime startDateTime = ZonedDateTime.ofInstant(Instant.ofEpochSecond(startTime / 1000), zoneId);
		ZonedDateTime endDateTime = ZonedDateTime.ofInstant(Instant.ofEpochSecond(endTime / 1000), zoneId);

		// toDays counts whole 24-hour periods, so 2 days 23 hours gives 2 and takes the
		// single-range branch.
		long numberOfDaysBetween = Duration.between(startDateTime, endDateTime).toDays();
				
		if(numberOfDaysBetween <= 2L){
			// A span of two days or less is read as a single range, from daily data only if it starts before the hourly retention
			timeRangeDataList.add(new TimeRangeData(startTime,endTime,startTime<hourlyStartTime ? 2L:1L)); 
		}
		else if(startTime < hourlyStartTime && endTime < hourlyStartTime){
			timeRangeDataList.add(new TimeRangeData(startTime,endTime,2L)); // Retriving the archived data from daily table alone.
		}
		else{
			ZonedDateTime firstDayStart = startDateTime;
			// Midnight at the start of the next local day in the system zone.
			ZonedDateTime firstDayEnd = (startDateTime.toLocalDate().plusDays(1)).atStartOfDay(zoneId);
			// One second after midnight on endTime's local day.
			ZonedDateTime lastDayStart = (endDateTime.toLocalDate().atStartOfDay(zoneId)).plusSeconds(1);
			ZonedDateTime lastDayEnd = endDateTime;

			// Have to consider only time without date in the middleDays start and endTime so considering the firstDayEnd and lastDayStart Time
			// It is for omitting first and last day's date in middleDays start and endTime.
			ZonedDateTime middleDaysStart = firstDayEnd.plusSeconds(1);
			// Example: start on day D at 10:00 and end on D+5 at 15:00 give first (D 10:00, D+1
			// 00:00], middle (D+1 00:00:01, D+5 00:00:00] from daily data, and last (D+5 00:00:01,
			// D+5 15:00].
			ZonedDateTime middleDaysEnd = lastDayStart.minusSeconds(1); // minus 1 sec to avoid daily data on lastDayStart.

			long firstDayStartEpoch = firstDayStart.toInstant().toEpochMilli();
			long firstDayEndEpoch = firstDayEnd.toInstant().toEpochMilli();
			timeRangeDataList.addAll(getValidateAndTimeRanges(firstDayStartEpoch,firstDayEndEpoch,hourlyStartTime));

			long middleDaysStartEpoch = middleDaysStart.toInstant().toEpochMilli();
			long middleDaysEndEpoch = middleDaysEnd.toInstant().toEpochMilli();
			timeRangeDataList.add(new TimeRangeData(middleDaysStartEpoch,middleDaysEndEpoch,2L)); // Since this is all intermediate days so it should be picked up from daily data.

			long lastDayStartEpoch = lastDayStart.toInstant().toEpochMilli();
			long lastDayEndEpoch = lastDayEnd.toInstant().toEpochMilli();
			
			// When endTime is exactly a local midnight, lastDayEnd equals middleDaysEnd and no
			// last-day term is added.
			if(lastDayEndEpoch != middleDaysEndEpoch){  // If the lastDayEnd and middleDays end time is same then no need to check for that day
				timeRangeDataList.addAll(getValidateAndTimeRanges(lastDayStartEpoch,lastDayEndEpoch,hourlyStartTime));
			}

		}

		conditionBuilder.append("(");
		for(int i = 0; i<timeRangeDataList.size();i++){
			TimeRangeData timeRangeData = timeRangeDataList.get(i);
			// Example term: "(ARCHIVEDTIME > 100 AND ARCHIVEDTIME <= 200 AND DURATION = 2)".
			conditionBuilder.append(("("+column+" > ")).append(timeRangeData.getStartTime()).append((" AND "+column+" <= ")).append(timeRangeData.getEndTime()).append(" AND DURATION = ").append(timeRangeData.getDuration()).append(")");
			if(i+1 < timeRangeDataList.size()){
				conditionBuilder.append(" OR ");
			}
		}
		conditionBuilder.append(")");

		return conditionBuilder.toString();
	}

	/**
	 * Splits one range at hourlyStartTime: entirely older goes to daily data, a straddling range
	 * is split, and the rest is hourly. An endTime equal to hourlyStartTime with an earlier start
	 * falls to the last branch and is read entirely from hourly data.
	 */
	private static List<TimeRangeData> getValidateAndTimeRanges(long startTime,long endTime,long hourlyStartTime){
		List<TimeRangeData> timeRangeDataList = new ArrayList<>();
		if(startTime < hourlyStartTime && endTime < hourlyStartTime){ // Case: Only daily data should be picked up.
			timeRangeDataList.add(new TimeRangeData(startTime,endTime,2L)); 
		}
		else if(startTime < hourlyStartTime && endTime > hourlyStartTime){ // Case: hourlyStartTime fall between Start and Endtime to identify hourly and daily data.
			timeRangeDataList.add(new TimeRangeData(startTime,hourlyStartTime,2L));
			timeRangeDataList.add(new TimeRangeData((hourlyStartTime+1),endTime,1L)); // hourlyStartTime+1 keeps the hourly range from overlapping the daily one.
		}
		else{
			timeRangeDataList.add(new TimeRangeData(startTime,endTime,1L));
		}
		return timeRangeDataList;
	}

	/**
	 * One OR term of the time condition: exclusive start, inclusive end, and the DURATION value 1
	 * or 2 to match.
	 */
	private static class TimeRangeData{
		long startTime;
		long endTime;
		long duration;

		public TimeRangeData(long startTime,long endTime,long duration){
			this.startTime = startTime;
			this.endTime = endTime;
			this.duration = duration;
		}

		public long getStartTime(){
			return startTime;
		}

		public void setStartTime(long startTime){
			this.startTime = startTime;
		}

		public long getEndTime(){
			return endTime;
		}

		public void setEndTime(long endTime){
			this.endTime = endTime;
		}

		public long getDuration(){
			return duration;
		}

		public void setDuration(long duration){
			this.duration = duration;
		}
	}

	// Calling Resource identity and generating a Condition Query string
	public static String getQueryCondition(String coloumn, String owner){
		return getQueryCondition(coloumn, owner, null);
	}

	public static String getQueryCondition(String coloumn, String owner, HttpServletRequest request){
		return getQueryCondition(coloumn, owner, request, null);
	}

	/**
	 * Builds "column in (...)" over the owner's resource ids from getResourceIdentity, plus the
	 * children of those ids that are type-1 groups, excluding the listed managed-object types.
	 * Above 2000 ids the group filter comes from a SqlInConditionBuilder made here, which the
	 * finally block drops through dropTempTable. An exception calls EnterpriseUtil.sendError with
	 * the error page path and returns "".
	 */
	public static String getQueryCondition(String coloumn, String owner, HttpServletRequest request, SqlInConditionBuilder sqlInConditionBuilder){
		ResultSet set=null;
		Vector ridlist = new Vector();
		String resids="";
		ridlist=getResourceIdentity(owner);
		// Child ids are de-duplicated among themselves, but one already in ridlist can appear
		// twice in the final list.
		Set<String> resIdSet = new HashSet<String> ();
		Connection connection = AMConnectionPool.getConnection();
		SqlInConditionBuilder resourceIDConditionBuilder = null;
		if(ridlist.size() > 2000L) {
			resourceIDConditionBuilder = new SqlInConditionBuilder(connection);
			resids = resourceIDConditionBuilder.getCondition("pcm.PARENTID", ridlist);
		} else {
			resids = getCondition("pcm.PARENTID", ridlist);
		}
		// Since Resource ID is Long We're getting data in Long only
		String condition = "";
		// Added group by clause to avoid duplicate child ids
		String query="select pcm.CHILDID from AM_PARENTCHILDMAPPER as pcm,AM_HOLISTICAPPLICATION as ha,AM_ManagedObject mo where "+resids+" and ha.HAID=pcm.PARENTID and ha.TYPE=1 AND mo.RESOURCEID = pcm.CHILDID AND mo.TYPE NOT IN ('VMWare ESX/ESXi_DataStore Details_ROW', 'OVMRepository', 'OVMStorage', 'ClusterNetwork', 'ClusterNetMsg', 'ClusterSharedVolume') group by pcm.CHILDID";
		try{
			AMLog.info("ReportUtilities.getQueryCondition() - Query: " + query);
			set=connection.createStatement().executeQuery(query);
			while(set.next()){
				resIdSet.add(String.valueOf(set.getLong("CHILDID")));
			}
			ridlist.addAll(resIdSet);
			// The caller's builder is used only above 2000 ids, and this method does not drop it.
			if(sqlInConditionBuilder != null && ridlist.size() > 2000L) {
				condition = sqlInConditionBuilder.getCondition(coloumn, ridlist);
			} else {
				condition = getCondition(coloumn, ridlist);
			}
		}
		catch(Exception e){
			EnterpriseUtil.sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
			e.printStackTrace();
		} finally{
			try {
				if (set != null) {
					AMConnectionPool.closeResultSet(set);
				}
				if(resourceIDConditionBuilder != null) {
					resourceIDConditionBuilder.dropTempTable();
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return condition;
	}

	/**
	 * Helper function to get vector as a condition ready to be sent to DB query
	 * @param column-column name of the table
	 * @param v-vector of values for which condition has to be built
	 * @return the condition with column name and values generated from vector
	 */
	public static String getCondition(String column,Vector v){
		return getCondition(column, v, false);
	}
	/**
	 * Helper function to get vector as a condition ready to be sent to DB query
	 * @param column-column name of the table
	 * @param v-vector of values for which condition has to be built
	 * @param isLong-set as true if we know that the values are only long else false
	 * @return the condition with column name and values generated from vector
	 */
	@Deprecated
	public static String getCondition(String column,Vector v,boolean isLong){
		StringBuffer condition=new StringBuffer(column+" in (");
		if(v!=null && v.size()>0)
		{
			if(isLong){
				for(int i=0;i<v.size();i++){
					try{
						Long value = Long.parseLong(""+v.get(i));
						condition.append(value);
						if((i+1)<v.size()) {
							condition.append(",");
						}
					}
					catch(Exception e){
						AMLog.debug("Exception while constructing condition for query. Value in error="+v.get(i));
					}
				}
				condition.append(")");
			}
			else{
				// Validate each value to prevent SQL injection
				StringBuilder safeIds = new StringBuilder();
				for(int i=0;i<v.size();i++){
					try{
						// Parse to ensure it's a valid long - this prevents SQL injection
						Long value = Long.parseLong(String.valueOf(v.get(i)).trim());
						if(safeIds.length() > 0) {
							safeIds.append(",");
						}
						safeIds.append(value);
					}
					catch(Exception e){
						AMLog.debug("Blocked unsafe value in getCondition(): "+v.get(i));
					}
				}
				
				if(safeIds.length() == 0) {
					return column+" in (-1)";
				}
				
				condition.append(safeIds.toString());
				condition.append(")");
			}
		}
		else
		{
			return column+" in (-1) ";
		}
		return condition.toString();
	}

	public static Vector getResourceIdentityForOwner(String owner){
		return getResourceIdentityForOwner(owner, null);
	}

	/**
	 * Collects the owner's group ids into v and, through ReportUtil.getSortedList over the full
	 * group tree, the related group ids into list. It then adds to v the child of every mapping
	 * row whose group is in list. v can contain duplicates. An exception before the inner blocks
	 * is printed and the partial vector is returned.
	 */
	public static Vector getResourceIdentityForOwner(String owner, HttpServletRequest request){
		Vector v = new Vector();
		try{
			ArrayList list = new ArrayList();
			AMConnectionPool.getInstance();
			ArrayList groupsList = DBUtil.getRows("select DISPLAYNAME,RESOURCEID,RESOURCENAME,PARENTID from " +
					"AM_HOLISTICAPPLICATION left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_HOLISTICAPPLICATION.HAID " +
					"left outer join AM_PARENTCHILDMAPPER on AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID order by PARENTID");

			PreparedStatement ps = AMConnectionPool.getPreparedStatement("select RESOURCENAME,RESOURCEID from AM_ManagedObject,AM_HOLISTICAPPLICATION,AM_HOLISTICAPPLICATION_OWNERS,AM_UserPasswordTable where AM_ManagedObject.RESOURCEID=AM_HOLISTICAPPLICATION.HAID and AM_HOLISTICAPPLICATION.HAID=AM_HOLISTICAPPLICATION_OWNERS.HAID and AM_HOLISTICAPPLICATION_OWNERS.OWNERID=AM_UserPasswordTable.USERID and AM_UserPasswordTable.USERNAME=? order by RESOURCENAME");
			ps.setString(1, owner);
			ResultSet rs = null;
			try{
				rs = AMConnectionPool.executeQuery(ps);
				ArrayList temp = new ArrayList();
				ArrayList insideTemp = new ArrayList();
				while(rs.next()){
					v.add(String.valueOf(rs.getLong(2)));
					list.add(String.valueOf(rs.getLong(2)));
					ReportUtil.getSortedList(rs.getString(2),groupsList,temp,"","");
					for(int i = 0 ; i < temp.size(); i++){
						insideTemp = (ArrayList)temp.get(i);
						list.add((String)insideTemp.get(1));
					}
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}finally{
				AMConnectionPool.closePreparedStatement(ps);
				AMConnectionPool.closeResultSet(rs);
			}

			String query1 = "SELECT AM_HOLISTICAPPLICATION.HAID HAA,AM_PARENTCHILDMAPPER.CHILDID FROM " +
			"AM_HOLISTICAPPLICATION INNER JOIN AM_PARENTCHILDMAPPER ON AM_HOLISTICAPPLICATION.HAID=AM_PARENTCHILDMAPPER.PARENTID " +
			"INNER JOIN AM_ManagedObject ON AM_ManagedObject.RESOURCEID = AM_PARENTCHILDMAPPER.CHILDID " +
			"AND AM_ManagedObject.TYPE NOT IN ( 'VMWare ESX/ESXi_DataStore Details_ROW', 'OVMRepository', 'OVMStorage', 'ClusterNetwork', 'ClusterNetMsg', 'ClusterSharedVolume')";
			ResultSet rs1=null;
			try{
				rs1 = AMConnectionPool.executeQueryStmt(query1);
				while(rs1.next()){
					// HAA is read as a string and compared with ids written by
					// String.valueOf(long), so both must print the same digits.
					if(list.indexOf(rs1.getString("HAA"))!=-1)
					{
						v.add(String.valueOf(rs1.getLong("CHILDID")));
					}
				}				
			}
			catch(Exception e){
				e.printStackTrace();
			}finally{
				AMConnectionPool.closeResultSet(rs1);
			}
		}
		catch(Exception exc){
			exc.printStackTrace();
		}
		return v;
	}
	public static Vector getResourceIdentity(String owner){
		return getResourceIdentity(owner, null);
	}

	/**
	 * Returns the owner's group ids and their direct children, excluding the listed types,
	 * de-duplicated through a set, so their order is not defined. Those children are then used as
	 * parents for one more level through getchildsAssociated and getEUMchildsAssociated, which
	 * append only ids not already present. Failures are printed and the ids gathered so far are
	 * returned.
	 */
	public static Vector getResourceIdentity(String owner, HttpServletRequest request){
		/*
		 * A Set keeps the resource ids unique; the result is returned as a vector of resource ids
		 */
		Vector v = new Vector();
		Set<String> toReturnSet = new HashSet<String>();
		try{
			ArrayList list = new ArrayList(5);
			AMConnectionPool.getInstance();
			ResultSet rs=null;

			PreparedStatement ps = AMConnectionPool.getPreparedStatement("SELECT HAID FROM AM_HOLISTICAPPLICATION_OWNERS,AM_UserPasswordTable where AM_HOLISTICAPPLICATION_OWNERS.OWNERID=AM_UserPasswordTable.USERID and AM_UserPasswordTable.USERNAME=?");
			ps.setString(1, owner);
			try{
				rs = AMConnectionPool.executeQuery(ps);
				while(rs.next()){
					toReturnSet.add(String.valueOf(rs.getLong("HAID")));
					list.add(String.valueOf(rs.getLong("HAID")));
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			finally{
				AMConnectionPool.closeResultSet(rs);
				AMConnectionPool.closePreparedStatement(ps);
			}

			String query = "SELECT AM_HOLISTICAPPLICATION.HAID HAA,AM_PARENTCHILDMAPPER.CHILDID FROM " +
			"AM_HOLISTICAPPLICATION INNER JOIN AM_PARENTCHILDMAPPER ON AM_HOLISTICAPPLICATION.HAID=AM_PARENTCHILDMAPPER.PARENTID " +
			"INNER JOIN AM_ManagedObject ON AM_ManagedObject.RESOURCEID = AM_PARENTCHILDMAPPER.CHILDID " +
			"AND AM_ManagedObject.TYPE NOT IN ('VMWare ESX/ESXi_DataStore Details_ROW', 'OVMRepository', 'OVMStorage', 'ClusterNetwork', 'ClusterNetMsg', 'ClusterSharedVolume')";
			
			String parentIds="";
			ResultSet rs1 = null;
			Set<String> parentIdsSet = new HashSet<String>();
			try{
				rs1 = AMConnectionPool.executeQueryStmt(query);
				while(rs1.next()){
					// list holds the owner's HAIDs as written by String.valueOf, and the string
					// read from HAA must match that form.
					if(list.indexOf(rs1.getString("HAA"))!=-1)
					{
						String childId = String.valueOf(rs1.getLong("CHILDID"));
						toReturnSet.add(childId);
						// A child belonging to several owned groups is added to parentIds only
						// once.
						if (parentIdsSet.contains(childId)) {
							continue;
						} else {
							parentIdsSet.add(childId);
						}
						
						// Builds a quoted list such as "'12','15'"; getchildsAssociated removes
						// the quotes again before use.
						if(parentIds.trim().equals("")){
							parentIds="'"+childId+"'";
						}
						else{
							parentIds=parentIds+",'"+childId+"'";
						}
					}
				}
			}
			catch(Exception e){
				e.printStackTrace();
			} finally {
				try {
					AMConnectionPool.closeStatement(rs1);
				} catch (Exception ecx) {
					ecx.printStackTrace();
				}
			}
			// Only one further level is fetched: grandchildren of the owner's groups are added,
			// and nothing deeper.
			v.addAll(toReturnSet);
			if(!parentIds.trim().equals("")){
				/**
				 * To get groups in application
				 */
				getchildsAssociated(v,parentIds);
				/**
				 *  Function call to get groups in EUM
				 */
				getEUMchildsAssociated(v,parentIds);
			}
		}	
		catch(Exception exc){
			exc.printStackTrace();
		}
		return v;
	}

	/**
	 * Overrides the shared hourly retention. The next getDailyStartEndTime call replaces it
	 * whether or not a row exists, and keeps it only when its query throws.
	 */
	public static void setHourlyCleanupDays( int hourlyCleanup )
	{
		hourlyCleanupDays = hourlyCleanup;
	}

	/**
	 * Overrides the shared daily retention, with the same replacement rule as the hourly setter.
	 */
	public static void setDailyCleanupDays( int dailyCleanup )
	{
		dailyCleanupDays = dailyCleanup;
	}
	/**
	 * True only when the code is one of the six known ones and its comparison holds; an unknown
	 * code gives false. Example with GT 50: 51 is true and 50 is false. The code must not be null,
	 * since equals is called on it.
	 */
	public static boolean doesThresholdMatch( long valueForValidation, String criticalCondition, long criticalThreshold )
	{
		if( criticalCondition.equals("EQ") )
		{
			if( valueForValidation == criticalThreshold )
			{
				return true;
			}
		}
		else if( criticalCondition.equals("NE") )
		{
			if( valueForValidation != criticalThreshold )
			{
				return true;
			}
		}
		else if( criticalCondition.equals("GT") )
		{
			if( valueForValidation > criticalThreshold )
			{
				return true;
			}
		}
		else if( criticalCondition.equals("LT") )
		{
			if( valueForValidation < criticalThreshold )
			{
				return true;
			}
		}
		else if( criticalCondition.equals("LE") )
		{
			if( valueForValidation <= criticalThreshold )
			{
				return true;
			}
		}
		else if( criticalCondition.equals("GE") )
		{
			if( valueForValidation >= criticalThreshold )
			{
				return true;
			}
		}
		return false;
	}
	/*to get Day/Time */
	public static String getDayorTime(int timestamp, int categ) {
		String timeinStr=null;
		if( categ == 1 )
		{
			if( timestamp == 0 )
				timeinStr = "12"+FormatUtil.getString("AM");
			else if( timestamp < 12 )
				timeinStr = timestamp + FormatUtil.getString("AM");
			else if( timestamp == 12 )
				timeinStr = timestamp + FormatUtil.getString("PM");
			else
				timeinStr = Integer.toString(timestamp - 12) + FormatUtil.getString("PM");
		}
		else
		{
			if( timestamp == 0 )
				timeinStr = FormatUtil.getString("Sunday");
			else if( timestamp == 1 )
				timeinStr = FormatUtil.getString("Monday");
			else if( timestamp == 2 )
				timeinStr = FormatUtil.getString("Tuesday");
			else if( timestamp == 3 )
				timeinStr = FormatUtil.getString("Wednesday");
			else if( timestamp == 4 )
				timeinStr = FormatUtil.getString("Thursday");
			else if( timestamp == 5 )
				timeinStr = FormatUtil.getString("Friday");
			else
				timeinStr = FormatUtil.getString("Saturday");
		}
		return(timeinStr);
	}
	/**
	 * Method to get the child monitors of this particular groups and their sub groups seperated with a comma
	 */
	public static void getchildsAssociated(Vector v, String parentIds) {
		//removing quotes('') to split comma seperated values and avoiding it again and again 
		parentIds = parentIds.replace("'", "");
		ConfMonitorConfiguration conf = ConfMonitorConfiguration.getInstance();
		String childsResTypeList = "";
		{
			// The configured child monitor types, a comma list of quoted type names, always get
			// 'UrlEle' appended before splitting.
			childsResTypeList = conf.childMonitorTypes;
		}
		if (null != childsResTypeList && !childsResTypeList.trim().equals("")) {
			childsResTypeList = childsResTypeList + ",'UrlEle'";
		} else {
			childsResTypeList = "'UrlEle'";
		}
		String[] childResTypeArray = DBQueryUtil.splitCacheValues(childsResTypeList);
		ResultSet rs1 = null;
		PreparedStatement ps = null;
		try {
			String parentIDs = AMSecurityUtil.getLongArrayasString(parentIds);
			// Parent ids go into the text, while the types are bound, one per placeholder, in the
			// statement built below.
			String qry = "select DISTINCT AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER,AM_ManagedObject where CHILDID=RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID in ("
					+ parentIDs + ") and AM_ManagedObject.TYPE " + DBQueryUtil.getInPreparedStmt(childResTypeArray.length);
			String secondLevelResType = DBUtil.getGlobalConfigValue("secondLevelResourceType");
			boolean iSecondLevelResType = secondLevelResType != null && !secondLevelResType.equals("");
			if (iSecondLevelResType) {
				// The combined list is split the same way as the base list. Each array
				// entry is bound to one placeholder, so the array length must equal the
				// placeholder count built from it.
				childResTypeArray = DBQueryUtil.splitCacheValues(childsResTypeList + "," + secondLevelResType);
				qry = "select DISTINCT AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER,AM_ManagedObject where CHILDID=RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID in ("
					+ parentIDs + ") and AM_ManagedObject.TYPE " + DBQueryUtil.getInPreparedStmt(childResTypeArray.length);
			}
			ps = AMConnectionPool.getPreparedStatement(qry);
			// Binding follows array order starting at index 1, matching the placeholder order
			// built from the same array.
			for (int i = 0; i < childResTypeArray.length; i++) {
				ps.setString(i + 1, childResTypeArray[i]);
			}
			rs1 = AMConnectionPool.executeQuery(ps);
			while (rs1.next()) {
				// Only ids not already present are appended. Vector.contains scans the whole
				// vector for each row.
				if (!v.contains(String.valueOf(rs1.getLong("CHILDID")))) {
					v.add(String.valueOf(rs1.getLong("CHILDID")));
				}

			}
		} catch (Exception err) {
			err.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs1);
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	/**
	 * Method to get the EUM groups of this particular groups and their sub groups seperated with a comma
	 */
	public static void getEUMchildsAssociated(Vector v, String parentIds) {

		// The types string follows "in " directly, so it must already carry its own parentheses.
		String eumTypes = Constants.resourceTypesEUM;
		String qry = "select CHILDID from AM_ManagedObject,AM_PARENTCHILDMAPPER where CHILDID=RESOURCEID and TYPE in " + eumTypes
		+ " and PARENTID in(" +  AMSecurityUtil.getLongArrayasString(parentIds) + ")";
		ResultSet rs1 = null;
		try {
			rs1 = AMConnectionPool.executeQueryStmt(qry);
			while (rs1.next()) {
				// As in getchildsAssociated, an id already in v is not added again, so the two
				// calls can share one vector.
				if (!v.contains(String.valueOf(rs1.getLong("CHILDID")))) {
					v.add(String.valueOf(rs1.getLong("CHILDID")));
				}
			}
		} catch (Exception exc) {
			// A failure is logged at fatal level with the query text, and v keeps whatever was
			// added before the error.
			AMLog.fatal(" Error occured while getting EUM child monitor in DowntimeScheduler "
					+ qry + ". Msg " + exc.getMessage());
			exc.printStackTrace();
		} finally {
			try {
				AMConnectionPool.closeStatement(rs1);
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
	}
}
