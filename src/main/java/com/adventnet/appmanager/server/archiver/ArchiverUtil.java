package com.adventnet.appmanager.server.archiver;

import java.util.Calendar;
import java.util.Date;

/*
 * 
 * Class contains the functionalities needed for fixing the 
 * archive entry time to that of standard resolutions 
 * 
 *
 */
class  ArchiverUtil {
     
   /**  
         * Function is used to get the date for generating the Daily report
         * @param timeStamp
         * @return Date
         * Format : 00:00:00 of the next day
         */
   public static  Date getDailyReportGenerationDate(long timeStamp){
    // Uses the JVM default time zone. The day is added before the fields are cleared so Calendar
    // handles month and year rollover: 31 Dec 14:25:10 gives 1 Jan 00:00:00.000.
    Date currentTimeAsDate = new Date(timeStamp);
    Calendar cldr = Calendar.getInstance();
    cldr.setTime(currentTimeAsDate);
    cldr.add(Calendar.DATE,1);
    cldr.set(Calendar.HOUR_OF_DAY,0);
    cldr.set(Calendar.SECOND,0);
    cldr.set(Calendar.MILLISECOND,0);
    cldr.set(Calendar.MINUTE,0);
    Date returnDate = cldr.getTime();
    return returnDate;
  }
  
  public static  Date getWeeklyReportGenerationDate(long timeStamp){
    Date nextDate = new Date();
          
    return nextDate;
  }
  public static  Date getMonthlyReportGenerationDate(long timeStamp){
    Date currentTimeAsDate = new Date(timeStamp);
    Calendar cldr = Calendar.getInstance();
    cldr.setTime(currentTimeAsDate);
    /** First day of the next month
     **/
    cldr.add(Calendar.MONTH,1);
    // The month is added first, then the day is set. Adding to 31 Jan clamps to the last day of
    // February, and setting DATE to 1 then gives 1 Feb, so short months cannot skip a month.
    cldr.set(Calendar.DATE,1);
    cldr.set(Calendar.HOUR_OF_DAY,0);
    cldr.set(Calendar.SECOND,0);
    cldr.set(Calendar.MILLISECOND,0);
    
    /**  
            * Set to 5 minutes past midnight
            */
      cldr.set(Calendar.MINUTE, 5);

    // 10 March 14:00 gives 1 April 00:05:00.000.
    Date returnDate = cldr.getTime();
    return returnDate;
  }

  /**
   * Truncates to the start of the current hour: 10:45:30 gives 10:00:00.000. A time already on the
   * hour is returned unchanged.
   */
  public static long roundOffBackWard(long currentTime){
    Date currentTimeAsDate = new Date(currentTime);
    Calendar cldr = Calendar.getInstance();
    cldr.setTime(currentTimeAsDate);
    cldr.set(Calendar.SECOND, 0);
    cldr.set(Calendar.MILLISECOND, 0);
    cldr.set(Calendar.MINUTE, 0);
    return (cldr.getTime()).getTime();
  }

  /**
   * Rounds the given time up to the start of the next hour
   * @param currentTime
   * @return long
   */
  public static long roundOffForWard(long currentTime){
    Date currentTimeAsDate = new Date(currentTime);
    Calendar cldr = Calendar.getInstance();
    cldr.setTime(currentTimeAsDate);
    // The hour is added before clearing, so even an exact hour moves forward: 10:00 gives 11:00,
    // 10:45 gives 11:00.
    cldr.add(Calendar.HOUR_OF_DAY,  1);
    cldr.set(Calendar.SECOND, 0);
    cldr.set(Calendar.MILLISECOND, 0);
    cldr.set(Calendar.MINUTE, 0);
    return (cldr.getTime()).getTime();
  }

  /**
   * Always moves to the start of the next hour and never rounds down: 10:05 gives 11:00, the same
   * result as roundOffForWard.
   */
  public static long  nearestHour(long currentTime){
    Date currentTimeAsDate = new Date(currentTime);
    Calendar cldr = Calendar.getInstance();
    cldr.setTime(currentTimeAsDate);
    cldr.add(Calendar.HOUR_OF_DAY,  1);
    cldr.set(Calendar.SECOND, 0);
    cldr.set(Calendar.MILLISECOND, 0);
    cldr.set(Calendar.MINUTE, 0);
    cldr.set(Calendar.SECOND, 0);
    cldr.set(Calendar.MILLISECOND, 0);
    return (cldr.getTime()).getTime();
  }


  /**@param strokeType, type of stroke , refer AMStroke
   * @param currentTime, Returns the stroke time for current scale 
   */
	public static long getTimeOfScaleEnd(long currentTime, String strokeType)  {
  	Date currentTimeAsDate = new Date(currentTime);
    Calendar cldr = Calendar.getInstance();
    cldr.setTime(currentTimeAsDate);
    
    
    // A null strokeType throws NullPointerException. Matching ignores case. Any unknown name
    // leaves this flag false, and the method then returns 0.
    boolean isStrokeTypeValid = false;
    if(strokeType.equalsIgnoreCase("HOUR")){
	    	isStrokeTypeValid = true;
    		cldr.add(Calendar.HOUR_OF_DAY, 1);
    		cldr.set(Calendar.MINUTE, 0);
    }
    else if(strokeType.equalsIgnoreCase("HALFHOUR")){
    	isStrokeTypeValid = true;
    	// A time of exactly 10:30 is not below 30, so it moves to 11:00 rather than staying at
    	// 10:30.
    	if(cldr.get(Calendar.MINUTE) < 30){
    		cldr.set(Calendar.MINUTE, 30);
    	}
    	else{
    		cldr.add(Calendar.HOUR_OF_DAY, 1);
    		cldr.set(Calendar.MINUTE, 0);
    	}
    }
    else if(strokeType.equalsIgnoreCase("DAY")){
    	isStrokeTypeValid = true;
    	cldr.get(Calendar.DATE);
    	cldr.add(Calendar.DATE, 1);
    	cldr.set(Calendar.HOUR_OF_DAY, 0);
    	cldr.set(Calendar.MINUTE, 0);
    }
    else if(strokeType.equalsIgnoreCase("HALFDAY")){
    	isStrokeTypeValid = true;
    	// 11:59 gives 12:00 the same day. 12:00 gives 00:00 the next day.
    	if(cldr.get(Calendar.HOUR_OF_DAY) < 12){
    		cldr.set(Calendar.HOUR_OF_DAY, 12);
        	cldr.set(Calendar.MINUTE, 0);
    	}
    	else{
    		cldr.add(Calendar.DATE, 1);
    		cldr.set(Calendar.HOUR_OF_DAY, 0);
        	cldr.set(Calendar.MINUTE, 0);
    	}
    }
    
    long timeOfScale = 0;
    if(isStrokeTypeValid){
    	// Seconds and milliseconds are cleared only here, once for every valid branch.
    	cldr.set(Calendar.SECOND, 0);
    	cldr.set(Calendar.MILLISECOND, 0);
    	timeOfScale = (cldr.getTime()).getTime();
    }
	return timeOfScale;
  }
	
	
	/**@param strokeType, type of stroke , refer AMStroke
	 * @param scaleEndTime, End time of the scale
	 * @return starting time of this scale
	 */
	public static long getScaleBeginTime(long scaleEndTime, String strokeType){
		Date currentTimeAsDate = new Date(scaleEndTime);
	    Calendar cldr = Calendar.getInstance();
	    cldr.setTime(currentTimeAsDate);
	    
	    // One period is subtracted without aligning, so the input should already be a boundary
	    // from getTimeOfScaleEnd. A HALFHOUR end of 11:00 gives 10:30. Minutes are kept as given.
	    // An unknown type returns 0.
	    boolean isStrokeTypeValid = false;
	    if(strokeType.equalsIgnoreCase("HOUR")){
		    	isStrokeTypeValid = true;
	    		cldr.add(Calendar.HOUR_OF_DAY, -1);
	    }
	    else if(strokeType.equalsIgnoreCase("HALFHOUR")){
	    	isStrokeTypeValid = true;
    		cldr.add(Calendar.MINUTE, -30);
	    }
	    else if(strokeType.equalsIgnoreCase("DAY")){
	    	isStrokeTypeValid = true;
    		cldr.add(Calendar.DATE, -1);
	    }
	    else if(strokeType.equalsIgnoreCase("HALFDAY")){
	    	isStrokeTypeValid = true;
    		cldr.add(Calendar.HOUR_OF_DAY, -12);
	    }
	    
	    long beginOfScale = 0;
	    if(isStrokeTypeValid){
	    	cldr.set(Calendar.SECOND, 0);
	    	cldr.set(Calendar.MILLISECOND, 0);
	    	beginOfScale = (cldr.getTime()).getTime();
	    }
		return beginOfScale;
	}
	
	/**@param long currentTime the curtime for which we are fetching data
	 * @param int scale the Calendar field of the scale
	 * @param int value count to be added for the current scale 
	 * @return Nearest time for the scale
	 */
	public static long getStrokeFromCalendar(long currentTime, int scale, int value){
		Date currentTimeAsDate = new Date(currentTime);
    Calendar cldr = Calendar.getInstance();
    cldr.setTime(currentTimeAsDate);
    
    // Every scale is aligned to the top of the hour first, so an HOUR_OF_DAY scale needs no case
    // of its own.
    cldr.set(Calendar.SECOND, 0);
    cldr.set(Calendar.MILLISECOND, 0);
    cldr.set(Calendar.MINUTE, 0);

		switch(scale){
			
		case Calendar.MONTH : 
			cldr.set(Calendar.DATE, 1);
			cldr.set(Calendar.HOUR_OF_DAY, 0);
			break;
			
		case Calendar.WEEK_OF_YEAR :
			// Weeks start on Sunday whatever the locale's first day of week.
			cldr.setFirstDayOfWeek(Calendar.SUNDAY);
			cldr.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY); // set the day
			cldr.set(Calendar.HOUR_OF_DAY, 0);
			break;
			
		case Calendar.DATE :
			cldr.set(Calendar.HOUR_OF_DAY, 0);
			break;
		}
		// value may be negative to step back. For example, 15 March 10:20 with MONTH and -1 gives
		// 1 Feb 00:00.
		cldr.add(scale, value);
		Date returnDate = cldr.getTime();
		return returnDate.getTime();
	}


	/**
   * Check if the current time is the archival time after rollover -
   * ie after midnight archiving run - or during midnight archiving run
   * ie if current time is between  00 and 1 AM
   * @return boolean - true if it midnight archiving else false
   */
  public static boolean isMidnightArchiving()
      {
          // Stays false if reading the calendar throws.
          boolean isMidnightArchiving=false;
          java.util.Calendar currentTime=null;
          int hour=1;
          try
          {
              currentTime=Calendar.getInstance();
              hour=currentTime.get(Calendar.HOUR_OF_DAY);
    
              // True only from 00:00 to 00:59 local time.
              if(hour==0)
                  isMidnightArchiving=true;
              else
                  isMidnightArchiving=false;
          }
          catch(Exception e)
          {
              e.printStackTrace();
          }
          return isMidnightArchiving;
      }
  
  /**
   * @return Date
   * Format : 00:30 of the next day
   */
  public static Date getArchivalTableUpdateTime(long currentTime){
   	Date currentTimeAsDate = new Date(currentTime);
    Calendar cldr = Calendar.getInstance();
    cldr.setTime(currentTimeAsDate);
    cldr.add(Calendar.DATE,1);
    cldr.set(Calendar.HOUR_OF_DAY, 0);
    cldr.set(Calendar.SECOND, 0);
    cldr.set(Calendar.MILLISECOND, 0);
    cldr.set(Calendar.MINUTE, 30);
    Date returnDate = cldr.getTime();
    return returnDate;
  }

	public static void main(String[] args) {
		long time = System.currentTimeMillis();
		System.out.println(" Current Input Time ="+new Date(time));		
		System.out.println(" getDailyReportGenerationDate ="+getDailyReportGenerationDate(time));
		System.out.println(" roundOffBackWard ="+new Date(roundOffBackWard(time)));		
		System.out.println(" nearestHour ="+new Date(nearestHour(time)));		
	}
}
