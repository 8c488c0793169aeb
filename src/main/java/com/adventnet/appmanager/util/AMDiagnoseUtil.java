/*
 * Gathers diagnostic data for a server that polls monitors: a shared, ordered map of labels to
 * values, which static setters update as events happen; database queries for polling intervals,
 * recently created monitors and MySQL or SQL Server counters; JVM memory figures; and a table of
 * data-collection times per resource. The static initializer seeds the known labels with
 * placeholders, so their display order is fixed before any setter runs. getDiagnostics adds
 * freshly queried polling data to that shared map and returns the map itself. Timings are added
 * through updateDatacollectionTime, dropped through removeDatacollectionTimeCache and reduced to
 * one average in seconds by getAvgDatacollectionTime.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class AMDiagnoseUtil
{
	/**
	 * Lazily created instance handed out by getAMDiagnoseUtil; the memory fields below live on an
	 * instance, while everything else here is static and shared.
	 */
	private static AMDiagnoseUtil diagnoseUtil=null;
	/**
	 * Ids passed to populateFailedAttributes, kept once each in arrival order; getDiagnostics puts
	 * this same Vector into the map, so ids added later also show there.
	 */
	private static Vector attribfailure=new Vector();
	private static int avgPollingInterval ;
    private static String dcstoppedList;
    
    /**
     * The map that is used to hold the key and value for diagnose data set that is used 
     * to display data in front end.
     */
	private static Map diagnoseMap=Collections.synchronizedMap((Map)new LinkedHashMap());

    // Memory Statitics
    private long memoryWarningTime;
    private long memoryThresholdPercentage;
    private long memoryThresholdExceeded;
    
    // hold task dctime and no of dc executed, used for finding average taskdctime.
    // resourceid(addtional informatoin)--><Totaldctime, dc_count> 
    // Example: 1005_am.admin.forecast.title--><Long totalDcTime, Long totalDcCount>
	private static ConcurrentHashMap<String, ArrayList<Long>> taskDcTimeTable = new ConcurrentHashMap<String, ArrayList<Long>>();

	/**
	 * Runs once when the class loads, so the placeholders exist before any setter or getter
	 * touches the map; a failure here is only printed, and the class still loads.
	 */
	static
	{
		try
		{
			initialize();
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
	}
	
	/**
	 * Creates the instance on first call and returns the same one afterwards.
	 */
	public static AMDiagnoseUtil getAMDiagnoseUtil()
	{
		if(diagnoseUtil==null)
		{
			diagnoseUtil=new AMDiagnoseUtil();			
		}

		return diagnoseUtil;
	}
	
	/**
	 * The LinkedHashMap keeps insertion order, and replacing a value keeps a key's position, so
	 * this sequence sets the display order. Keys that only a setter adds, such as the
	 * event-addition failure time or the low-polling entries, go after these. Setters must pass
	 * the same literal to FormatUtil.getString as used here, or they create a second entry instead
	 * of replacing the placeholder.
	 */
	private static void initialize()
	{
        diagnoseMap.put(FormatUtil.getString("Server Start Time"),"-");
		diagnoseMap.put(FormatUtil.getString("Avg Polling Interval"),"-");

        // The average data-collection label is seeded only when this is not the admin server;
        // setAvgDcTimeinSecs would still add it later at the end of the order.
        if(!EnterpriseUtil.isAdminServer()){
		    diagnoseMap.put(FormatUtil.getString("Avg Datacollection Time"),"-");
        }

		diagnoseMap.put(FormatUtil.getString("Last Data Archived Time"),"-");
		diagnoseMap.put(FormatUtil.getString("Last Data Archived TimeTaken"),"-");
		diagnoseMap.put(FormatUtil.getString("Last Data Cleanup Time"),"-");
		diagnoseMap.put(FormatUtil.getString("Last Data Cleanup Time Taken"),"-");
        diagnoseMap.put(FormatUtil.getString("Last DC Stopped Time"),"-");
        diagnoseMap.put(FormatUtil.getString("DC Stopped Resources"),"-");
		diagnoseMap.put(FormatUtil.getString("Mail relay failed"),"False");
		diagnoseMap.put(FormatUtil.getString("Last Alert Generated Time"),"-");
		diagnoseMap.put(FormatUtil.getString("am.webclient.support.threaddump.lasttimeoomerror"),"-");
        diagnoseMap.put(FormatUtil.getString("Last WLS DataCollection Time"),"-");
        diagnoseMap.put(FormatUtil.getString("Last Time of OOM Error Occurance"),"-");
	}
    
    public static void setLastWLSDataCollectionTime(long lastwlsdcTime)
    {
        diagnoseMap.put(FormatUtil.getString("Last WLS DataCollection Time"), new Date(lastwlsdcTime));
    }
    
    public static void setDCStoppedTime(long dcstoppedtime){
        diagnoseMap.put(FormatUtil.getString("Last DC Stopped Time"), new Date(dcstoppedtime));
    }
    
    public static void setDCStoppedIdList(String dcstoppedList){
        diagnoseMap.put(FormatUtil.getString("DC Stopped Resources"), dcstoppedList);
    }
	
	public static void setLastDataCleanupTime(long lastDataCleanupTime)
	{
		diagnoseMap.put(FormatUtil.getString("Last Data Cleanup Time"), new Date(lastDataCleanupTime));
	}
	
	public static void setLastDataCleanupTimeTaken(long lastDataCleanupTimeTaken)
	{
		// Milliseconds become whole seconds by integer division, so 2500 is stored as "2 sec" and
		// anything under 1000 as "0 sec".
		diagnoseMap.put(FormatUtil.getString("Last Data Cleanup Time Taken"), ((lastDataCleanupTimeTaken/1000)+" sec"));
	}
	
	public static void setLastArchivedTime(long lastArchivedTime)
	{
		diagnoseMap.put(FormatUtil.getString("Last Data Archived Time"), new Date(lastArchivedTime));
	}
	
	public static void setLastArchivedTimeTaken(long lastArchivedTimetaken)
	{
		// Same whole-second truncation as the cleanup duration: 61999 ms is shown as "61 sec".
		diagnoseMap.put(FormatUtil.getString("Last Data Archived TimeTaken"), ((lastArchivedTimetaken/1000)+" sec"));
	}
	
	public static void populateFailedAttributes(int attributeId)
	{
		try
		{
			// The int is autoboxed to an Integer, so contains compares by value and an id is
			// stored only once.
			if(!attribfailure.contains(attributeId))
			{
				attribfailure.addElement(attributeId);
			}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
	}
	
	public static void setMailRelayFailed(boolean mailrelayfail)
	{
		// Replaces the "False" string placeholder with a Boolean, so readers of the map get either
		// type depending on whether this was called.
		diagnoseMap.put(FormatUtil.getString("Mail relay failed"), mailrelayfail);
	}
	
	public static void setLastAlertGeneratedTime(long lastAlertGeneratedTime)
	{
		diagnoseMap.put(FormatUtil.getString("Last Alert Generated Time"), new Date(lastAlertGeneratedTime));
	}
	
	public static void setOomErrorTime(long oomerrortime)
	{
		diagnoseMap.put(FormatUtil.getString("Last Time of OOM Error Occurance"), new Date(oomerrortime));
	}
	
	public static void setLastTimeEventAdditionFailed(long eventFailedTime)
	{
		diagnoseMap.put(FormatUtil.getString("Last Occurance Event Addition Failed"), new Date(eventFailedTime));
	}
	
	/**
	 * Returns at most five monitors, newest creation time first, keyed by resource name, because
	 * DBQueryUtil.getTopNValues limits the sorted query and the LinkedHashMap keeps that order. On
	 * a query failure the trace is printed and whatever rows were read so far are returned.
	 */
	public HashMap getRecent5MonitorCreation() {
		HashMap newMonMap = new LinkedHashMap();
		String newMonQuery = "select resourcename,creationtime from AM_ManagedObject amo,AM_ManagedResourceType amrt where amo.type=amrt.resourcetype order by creationtime desc";
		
		newMonQuery = DBQueryUtil.getTopNValues( newMonQuery , 5 );
		ResultSet newMonSet = null;
		try 
		{
			newMonSet = AMConnectionPool.executeQueryStmt(newMonQuery);
			while( newMonSet.next() == true ) 
			{
				String resourcename = newMonSet.getString(1);
				long creationtime = newMonSet.getLong(2);
				newMonMap.put( resourcename , new Date(creationtime));
			}//End of while
		}
		catch (Exception exc) 
		{
			exc.printStackTrace();
		} 
		finally{
			try{
				// Closing is done in finally so the statement is released even when reading a row
				// throws; a failure to close is ignored.
				AMConnectionPool.closeStatement(newMonSet);
			} catch (Exception ex) {}
		}//End of finally

		return newMonMap;
	}
	
	/**
	 * Returns a weighted average in seconds over three sources: each UNION row gives a table's
	 * average interval and row count, and the sum of average times count is divided by the total
	 * count. For averages 300, 600 and 60 with counts 10, 2 and 4, pollsum is 3000+1200+240 = 4440
	 * and the result is 4440/16 = 277, since the division is integer.
	 */
	public static int getAvgPollingInterval() {
		int avgPollInterval = 0 ;
		// AM_URL intervals are divided by 1000 in SQL so that all three rows are in the same unit
		// before they are combined.
		String pollQuery = "select avg(pollinterval),count(*) from CollectData union select avg(pollinterval),count(*) from AM_ScriptArgs union select avg(pollinterval/1000),count(*) from AM_URL" ;
		ResultSet pollSet = null;
		try 
		{
			pollSet = AMConnectionPool.executeQueryStmt(pollQuery);
			int pollsum = 0;
			int currentcount = 0;
			int monitorcount = 0;
			while( pollSet.next() == true ) 
			{
				currentcount = 0;
				currentcount = pollSet.getInt(2);
				// getInt drops any fraction of the SQL average before it is weighted by the count.
				pollsum = pollsum+(currentcount*pollSet.getInt(1));
				monitorcount = monitorcount + currentcount;
			}//End of while
			// When every table is empty, each product is 0, so pollsum is 0 and the fallback also
			// returns 0 rather than dividing by zero.
			if ( monitorcount != 0 ){
				avgPollInterval = pollsum / monitorcount;
			}else{
				avgPollInterval = pollsum ;
			}
		}
		catch (Exception exc) 
		{
			exc.printStackTrace();
		} 
		finally{
			try{
				if(pollSet != null){
					AMConnectionPool.closeStatement(pollSet);
				}
			} catch (Exception ex) {}
		}//End of finally

		return avgPollInterval;
	}//End of getAvgPollingInterval
	
	/**
	 * Lists monitors polled more often than every 300 seconds, keyed by display name with the
	 * interval as value; for AM_URL the limit is 300000 and the value is divided by 1000 to match.
	 * A name returned twice keeps the value of the row read last.
	 */
	private HashMap getLowPollingIntervalMonitors() {
		HashMap rscnameMap = new HashMap();
		String pollQuery = "select displayname,pollinterval from CollectData where pollinterval < 300 union select displayname,pollinterval from AM_ScriptArgs where pollinterval < 300 union select displayname,pollinterval/1000 from AM_URL,AM_ManagedObject where AM_URL.urlid=AM_ManagedObject.resourceid and pollinterval < 300000" ;
		ResultSet pollSet = null;
		try 
		{
			pollSet = AMConnectionPool.executeQueryStmt(pollQuery);
			String resname = "";
			while( pollSet.next() == true ) 
			{
				resname = pollSet.getString(1);
				rscnameMap.put(resname,pollSet.getInt(2));
			}//End of while
		}
		catch (Exception exc) 
		{
			exc.printStackTrace();
		} 
		finally 
		{
			try{
				if(pollSet != null){
					AMConnectionPool.closeStatement(pollSet);
				}
			} catch (Exception ex) {}
		}//End of finally
		return rscnameMap;
	}//End of getLowPollingIntervalMonitors
	/**
	 * Runs one query per status variable, so one missing or failing variable only drops its own
	 * entry. The inner finally closes each result set before the next query, and the returned map
	 * keeps the order of the array.
	 */
	public HashMap getMysqlStatistics(){
		HashMap mysqlstatMap = new LinkedHashMap();
		String[] mysqlstats = {"Questions","Uptime","Slow_queries","Key_reads","Key_Writes","Table_locks_waited","Created_tmp_disk_tables","Threads_created","Threads_cached"} ; 
		try{
			for (int i=0 ; i< mysqlstats.length ; i++){
				String mysqlstatsquery = "show status like '"+mysqlstats[i]+"'";
				ResultSet mysqlstatsSet = null;
				try 
				{
					mysqlstatsSet = AMConnectionPool.executeQueryStmt(mysqlstatsquery);
					if (mysqlstatsSet.next()){
						String mysqlstatcol = mysqlstatsSet.getString(1);
						String mysqlstatval = mysqlstatsSet.getString(2);
						// The key is the variable name the server returns, passed through
						// FormatUtil.getString, not the literal from the array.
						mysqlstatMap.put(FormatUtil.getString(mysqlstatcol),mysqlstatval);
					}
				}
				catch (Exception exc) 
				{
					exc.printStackTrace();
				} 
				finally 
				{
					try{
						if(mysqlstatsSet != null){
							AMConnectionPool.closeStatement(mysqlstatsSet);
						}
					} catch (Exception ex) {}
				}//End of finally
			}
		}
		catch (Exception exc) 
		{
			exc.printStackTrace();
		}
		return mysqlstatMap;
	}
    
    /**
     * Reads SQL Server performance counters into a map of fixed keys. Two counter types are looked
     * up first, then used to build a query that divides each ratio counter by its matching base
     * counter. If any step throws, the trace is printed and the map holds whatever was added
     * before.
     */
    public HashMap getMssqlStatistics() {
        HashMap mssqlstatMap = new LinkedHashMap();
        ResultSet counterRs=null;
        ResultSet bufferRs=null;
        ResultSet rs=null;
        try {
            String counterquery="select  cntr_type from master..sysperfinfo where counter_name='Buffer cache hit ratio base' ";
            counterRs=AMConnectionPool.executeQueryStmt(counterquery);
            // Used only when the lookup returns no row; the value read from the database replaces
            // it otherwise.
            String countertype="1073939459";   //default value for the Counter_type if there's no values returned from the Database
            if(counterRs.next()){
                countertype=counterRs.getString("cntr_type");
            }
            String buffercounterquery="select  cntr_type from master..sysperfinfo where counter_name='Buffer cache hit ratio'";
            bufferRs=AMConnectionPool.executeQueryStmt(buffercounterquery);
            String buffercountertype="537003008";  //default value for the Buffer cache Counter_type if there's no values returned from the Database            
            if (bufferRs.next()) {
                buffercountertype=bufferRs.getString("cntr_type");
            }
            // For rows of the ratio type, the value is cntr_value divided by the base counter
            // whose name is this counter's name followed by " base", on the same object and
            // instance, with a base of 0 replaced by 1 so the division cannot fail. Rows of the
            // base type itself are excluded by the WHERE clause. Integer.parseInt throws if a
            // looked-up type is not an integer, which skips the whole query and leaves the map
            // empty.
            String statusquery="SELECT perf1.object_name, perf1.counter_name, perf1.instance_name, "+
                    "'value' = CASE perf1.cntr_type WHEN " + Integer.parseInt(buffercountertype)+
                    " THEN CONVERT(FLOAT,perf1.cntr_value) /"+
                    "(SELECT CASE perf2.cntr_value WHEN 0 THEN 1 ELSE perf2.cntr_value END"+
                    " FROM master..sysperfinfo perf2 WHERE (perf1.counter_name + ' '= SUBSTRING(perf2.counter_name,1,PATINDEX('% base%', perf2.counter_name)))"+
                    " AND (perf1.object_name = perf2.object_name) AND (perf1.instance_name = perf2.instance_name) "+
                    " AND (perf2.cntr_type = " + Integer.parseInt(countertype)+ "))  ELSE perf1.cntr_value "+
                    " END  FROM master..sysperfinfo perf1 WHERE (perf1.cntr_type <> "+Integer.parseInt(countertype)+")";
            rs=AMConnectionPool.executeQueryStmt(statusquery);
            // Each row is checked against every counter name; when several rows match one key, as
            // with the two page-lookup names or counters without an instance filter, the row read
            // last wins.
            while(rs.next()){
            	if(rs.getString("counter_name").trim().equalsIgnoreCase("Buffer cache hit ratio")){
            		double temp = 0.00;
            		// The ratio is a fraction, so multiplying by 100 gives a percentage, which
            		// formatDouble then cuts to three decimals: 0.987654 becomes 98.765.
            		temp = (rs.getDouble("value")*100);
            		mssqlstatMap.put("BUFFERCACHEHITRATIO",String.valueOf(formatDouble(temp)));
				}
            	if(rs.getString("counter_name").trim().equalsIgnoreCase("Database pages")){
            		mssqlstatMap.put("DBPAGES",String.valueOf(rs.getLong("value")));
				}
            	if(rs.getString("counter_name").trim().equalsIgnoreCase("Page lookups/sec") || rs.getString("counter_name").trim().equalsIgnoreCase("Page Requests/sec")){
            		mssqlstatMap.put("TOTALPAGELOOKUPS",String.valueOf(rs.getLong("value")));
				}
            	if(rs.getString("counter_name").trim().equalsIgnoreCase("Page reads/sec")){
            		mssqlstatMap.put("TOTALPAGEREADS",String.valueOf(rs.getLong("value")));
				}
            	if(rs.getString("counter_name").trim().equalsIgnoreCase("Page writes/sec")){
            		mssqlstatMap.put("TOTALPAGEWRITES",String.valueOf(rs.getLong("value")));
				}
            	if(rs.getString("counter_name").trim().equalsIgnoreCase("Total pages")){
            		mssqlstatMap.put("TOTALPAGES",String.valueOf(rs.getLong("value")));
				}
            	if(rs.getString("counter_name").trim().equalsIgnoreCase("Free pages")){
            		mssqlstatMap.put("FREEPAGES",String.valueOf(rs.getDouble("value")));
				}
            	if(rs.getString("counter_name").trim().equalsIgnoreCase("User Connections")){
            		mssqlstatMap.put("CONNECTIONS",String.valueOf(rs.getDouble("value")));
				}
            	if(rs.getString("counter_name").trim().equalsIgnoreCase("Logins/sec")){
            		mssqlstatMap.put("TOTALLOGINS",String.valueOf(rs.getDouble("value")));
				}
            	if(rs.getString("counter_name").trim().equalsIgnoreCase("Logouts/sec")){
            		mssqlstatMap.put("TOTALLOGOUTS",String.valueOf(rs.getDouble("value")));
				}
            	// The lock counters and the cache counters below take only the "_Total" instance
            	// row, so per-instance rows do not overwrite the totals.
            	if(rs.getString("counter_name").trim().equalsIgnoreCase("Lock Requests/sec") && rs.getString("instance_name").trim().equalsIgnoreCase("_Total")){
            		mssqlstatMap.put("LOCKREQUESTS",String.valueOf(rs.getDouble("value")));
				}
            	if(rs.getString("counter_name").trim().equalsIgnoreCase("Lock Waits/sec") && rs.getString("instance_name").trim().equalsIgnoreCase("_Total")){
            		mssqlstatMap.put("LOCKWAITS",String.valueOf(rs.getDouble("value")));
				}
            	if(rs.getString("counter_name").trim().equalsIgnoreCase("Lock Timeouts/sec") && rs.getString("instance_name").trim().equalsIgnoreCase("_Total")){
            		mssqlstatMap.put("LOCKTIMEOUTS",String.valueOf(rs.getDouble("value")));
				}
            	if(rs.getString("counter_name").trim().equalsIgnoreCase("Number of Deadlocks/sec") && rs.getString("instance_name").trim().equalsIgnoreCase("_Total")){
            		mssqlstatMap.put("DEADLOCKS",String.valueOf(rs.getDouble("value")));
				}
            	if(rs.getString("counter_name").trim().equalsIgnoreCase("Average Wait Time (ms)") && rs.getString("instance_name").trim().equalsIgnoreCase("_Total")){
            		mssqlstatMap.put("AVGWAITTIME",String.valueOf(formatDouble(rs.getDouble("value"))));
				}
            	if(rs.getString("counter_name").trim().equalsIgnoreCase("Latch Waits/sec")){
            		mssqlstatMap.put("LATCHWAITS",String.valueOf(rs.getDouble("value")));
				}
            	if(rs.getString("counter_name").trim().equalsIgnoreCase("Average Latch Wait Time")){
            		mssqlstatMap.put("AVGLATCWAIT",String.valueOf(formatDouble(rs.getDouble("value"))));
				}
            	if(rs.getString("counter_name").trim().equalsIgnoreCase("Cache Hit Ratio") && rs.getString("instance_name").trim().equalsIgnoreCase("_Total")){
            		mssqlstatMap.put("CACHEHITRATIO",String.valueOf(formatDouble(rs.getDouble("value")*100)));
				}
            	if(rs.getString("counter_name").trim().equalsIgnoreCase("Cache Object Counts") && rs.getString("instance_name").trim().equalsIgnoreCase("_Total") ){
            		mssqlstatMap.put("CACHECOUNT",String.valueOf(rs.getDouble("value")));
				}
            	if(rs.getString("counter_name").trim().equalsIgnoreCase("Cache Pages") && rs.getString("instance_name").trim().equalsIgnoreCase("_Total") ){
            		mssqlstatMap.put("CACHEPAGES",String.valueOf(rs.getDouble("value")));
				}
            	if((rs.getString("counter_name").trim().equalsIgnoreCase("Cache Use Counts/sec") || rs.getString("counter_name").trim().equalsIgnoreCase("Cache Objects in use")) && rs.getString("instance_name").trim().equalsIgnoreCase("_Total")){
            		mssqlstatMap.put("CACHEUSED",String.valueOf(rs.getDouble("value")));
				}
            	if(rs.getString("counter_name").trim().equalsIgnoreCase("Total Server Memory (KB)")){
            		mssqlstatMap.put("TOTALMEMORY",String.valueOf(rs.getDouble("value")));
				}
            	if(rs.getString("counter_name").trim().equalsIgnoreCase("SQL Cache Memory (KB)")){
            		mssqlstatMap.put("SQLMEM",String.valueOf(rs.getDouble("value")));
				}
            	if(rs.getString("counter_name").trim().equalsIgnoreCase("Optimizer Memory (KB)")){
            		mssqlstatMap.put("OPTMEMORY",String.valueOf(rs.getDouble("value")));
				}
            }
        }
        catch (Exception exc) 
        {
            exc.printStackTrace();
        } finally{
            // Each of the three result sets is closed here, including those opened before a
            // failure.
            AMConnectionPool.closeResultSet(counterRs);
            AMConnectionPool.closeResultSet(bufferRs); 
            AMConnectionPool.closeResultSet(rs);
        }
        return mssqlstatMap;
    }

	public static void setServerStartTime(long startTime)
	{
		diagnoseMap.put(FormatUtil.getString("Server Start Time"), new Date(startTime)) ;
	}
	
	public static long getServerStartTime()
	{
		// Expects setServerStartTime to have run first: until then the entry holds the "-"
		// placeholder string, which is not a Date.
		return ((Date)diagnoseMap.get(FormatUtil.getString("Server Start Time"))).getTime();
	}
	
	/**
	 * Re-runs both polling queries on every call and writes the results into the shared map before
	 * returning it. Since the result is the synchronizedMap itself, callers that iterate it should
	 * hold its lock, as Collections.synchronizedMap requires, while setters may write to it from
	 * other threads.
	 */
	public Map getDiagnostics()
	{
		int avgPollInterval = getAvgPollingInterval();
		HashMap lowpollMonitors = getLowPollingIntervalMonitors();
		diagnoseMap.put(FormatUtil.getString("am.webclient.support.threaddump.lowpollingmons"),lowpollMonitors);
		diagnoseMap.put(FormatUtil.getString("am.webclient.support.threaddump.lowpollsize"), lowpollMonitors.size() ) ;
		diagnoseMap.put(FormatUtil.getString("Missing Attributes"),attribfailure);		
		diagnoseMap.put(FormatUtil.getString("Avg Polling Interval"), avgPollInterval+" sec" ) ;	//A literal not translated here , sec is directly appended here
		
		return diagnoseMap;
	}

	
	public void setMemoryWarningTime(long memoryWarning)
	{
		memoryWarningTime = memoryWarning;
	}
	
	public void setMemoryThresholdPercentage(int memoryThresholdPercentage)
	{
		this.memoryThresholdPercentage = memoryThresholdPercentage;
	}
	
	public void setMemoryThresholdExceeded(long memoryThresholdExceeded)
	{
		this.memoryThresholdExceeded=memoryThresholdExceeded;
	}
	
	/**
	 * Builds a new map on each call from the current JVM figures and the values set on this
	 * instance. Memory is in bytes divided by 1,000,000 with integer division and labelled "mb".
	 * If no warning time was set, the field is 0 and the date shown is the epoch.
	 */
	public HashMap getMemoryStatistics()
	{
		HashMap memoryMap = new HashMap();
		memoryMap.put(FormatUtil.getString("Total Memory"), Runtime.getRuntime().totalMemory()/1000000+" mb ") ;
		memoryMap.put(FormatUtil.getString("Free Memory"), Runtime.getRuntime().freeMemory() /1000000+" mb ") ;
		memoryMap.put(FormatUtil.getString("Last Memory Warning Generated Time"), new Date(memoryWarningTime)) ;
		memoryMap.put(FormatUtil.getString("MemoryThresholdPercentage"), memoryThresholdPercentage) ;
		memoryMap.put(FormatUtil.getString("MemoryThresholdExceededValue"), memoryThresholdExceeded+" mb ") ;
		
		return memoryMap;
	}
	
	/**
	 * Works on the text of Double.toString, which contains a decimal point for every finite value;
	 * if parsing fails the trace is printed and 0.0 is returned.
	 */
	public double formatDouble(double d){
		String temp = d+"";
		temp = temp.trim();
		int size = temp.length();
		double toreturn = 0.0;
		if(temp.indexOf(".")>-1){
		  // Keeps at most three digits after the decimal point by cutting the text, with no
		  // rounding: 12.34567 becomes 12.345. A value printed in exponent form, such as
		  // 1.23456789E7, is cut the same way in plain form: 12345678.9.
		  if(size>(temp.indexOf(".")+4)){
			try{
				// BigDecimal.valueOf uses the same text, and setScale with RoundingMode.DOWN
				// truncates toward zero, as the substring cut does for plain-form values.
				temp = temp.indexOf("E")>-1 ? java.math.BigDecimal.valueOf(d).setScale(3, java.math.RoundingMode.DOWN).toPlainString() : temp.substring(0,(temp.indexOf(".")+4));
				toreturn = Double.parseDouble(temp);
			}catch(Exception e){
				e.printStackTrace();
			}
		  }else{
			try{
				// At most three decimals already, so the value is parsed back unchanged: 12.5
				// returns 12.5.
				toreturn = Double.parseDouble(temp);
			}catch(Exception e){
				e.printStackTrace();
			}
		  }
		}else{
			try{
				// Reached only for text without a decimal point, which for a double means NaN or
				// Infinity; Double.parseDouble returns those values as they are.
				toreturn = Double.parseDouble(temp);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return toreturn;
	}
	
	/**
	 * Creates an instance directly, not through getAMDiagnoseUtil, and runs the MySQL status
	 * queries once, discarding the result.
	 */
	public static void main(String [] args){
		AMDiagnoseUtil diagnose = new  AMDiagnoseUtil();
		diagnose.getMysqlStatistics();   
	}    
   

	/**
	 * Sets the average time taken for the resource datacollection in secs
	 * @param avgDcTimeinSecs
	 */
	public static void setAvgDcTimeinSecs(int avgDcTimeinSecs){
		// Whole seconds with " sec" appended; if the admin-server check skipped seeding this key,
		// this put adds it at the end of the display order.
		diagnoseMap.put(FormatUtil.getString("Avg Datacollection Time"), avgDcTimeinSecs+" sec" ) ;	//A literal not translated here , sec is directly appended here		
	}
	
	/**
	 * Returns the live table itself, so changes made through it are seen by every method here.
	 */
	public ConcurrentHashMap<String, ArrayList<Long>> getDatacollectionTimeCache() {
		return taskDcTimeTable;
	}
	
	public void updateDatacollectionTime(int resourceId, long dcTimeinMilliSecs)
	{
		updateDatacollectionTime(String.valueOf(resourceId), dcTimeinMilliSecs, null);
	}
	
	public void updateDatacollectionTime(String resourceId, long dcTimeinMilliSecs)
	{
		updateDatacollectionTime(resourceId, dcTimeinMilliSecs, null);
	}
	
	/**
	 * Adds the resource datacollection time and increases the count of datacollection
	 * @param resourceId
	 * @param dcTimeinMilliSecs
	 */
	public void updateDatacollectionTime(int resourceId, long dcTimeinMilliSecs, String subType)
	{
		updateDatacollectionTime(String.valueOf(resourceId), dcTimeinMilliSecs, subType);
	}
	
	/**
	 * Adds the resource datacollection time and increases the count of datacollection
	 * @param resourceId
	 * @param dcTimeinMilliSecs
	 */
	public void updateDatacollectionTime(String resourceId, long dcTimeinMilliSecs, String subType)
	{
		try
		{
            // A null or blank id is ignored, so no entry is keyed by an empty string.
            if(resourceId==null || resourceId.trim().length()==0){
                return;
            }
			// With sub type "forecast", id "1005" becomes key "1005_forecast", which is counted
			// apart from plain "1005".
			if ( subType != null && subType.length() > 0 ){
				resourceId = resourceId + "_" +subType;
			}
			ArrayList<Long> al = taskDcTimeTable.get(resourceId);
			// A missing or empty list starts a new total with a count of 1. For example, 2000 ms
			// and then 4000 ms for one key leave [6000, 2].
			if ( al == null || al.size() == 0 )
			{
				al = new ArrayList<Long>();
				taskDcTimeTable.put(resourceId,al);
				al.add(dcTimeinMilliSecs);
				al.add(1l);
			}
			else 
			{
				// Despite its name, this is the running total in milliseconds, not seconds.
				long prevDcTimeinSecs = al.get(0);
				long dc_count = al.get(1);
				
				dc_count = dc_count+1;
				al.set(0, prevDcTimeinSecs+dcTimeinMilliSecs);
				al.set(1, dc_count);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}	
	}
	
	public void removeDatacollectionTimeCache(int resourceId)
	{
		removeDatacollectionTimeCache(String.valueOf(resourceId), null);
	}
	
	public void removeDatacollectionTimeCache(String resourceId)
	{
		removeDatacollectionTimeCache(resourceId, null);
	}
	
	/**
	 * For a monitor, the additional key also present for each dc that executed, 
	 * should remove for every deletion.
	 * @param resourceId
	 * @param subType  // can  also pass << task1_field1, task1_field3,task1_field4,task2_field1... >> etc.,
	 */
	public void removeDatacollectionTimeCache(int resourceId, String subType)
	{
		removeDatacollectionTimeCache(String.valueOf(resourceId), subType);
	}
	/**
	 * For a monitor, the additional key also present for each dc that executed, 
	 * should remove for every deletion.
	 * @param resourceId
	 * @param subType  // can  also pass << task1_field1, task1_field3,task1_field4,task2_field1... >> etc.,
	 */
	public void removeDatacollectionTimeCache(String resourceId, String subType)
	{
		try
		{
			// Removes the plain id first, then "id_" plus each comma-separated sub type. Tokens
			// are not trimmed, so they must match the sub types given to updateDatacollectionTime
			// exactly, spaces included.
			taskDcTimeTable.remove(resourceId);
			if(subType!=null && subType.length()>0){
				StringTokenizer token = new StringTokenizer(subType,",");
				while (token.hasMoreTokens()) {
					taskDcTimeTable.remove(resourceId+"_"+token.nextToken());	
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}	
	}
	
	/**
	 * Returns the average monitor's task super poller time in secs. This will get all the monitor's task average 
	 * dctime and then find average time of the task time that taken for execution.
	 * @return the average datacollection time in secs, or -1 if no datacollection time is cached
	 */
	public int getAvgDatacollectionTime()
	{
		// Returned unchanged when the table is empty, so callers can tell that no timing has been
		// recorded.
		int avgDcTimeinSecs = -1;
		
		if(taskDcTimeTable.size()==0){
			return avgDcTimeinSecs;
		}
		try{
			double sumOfResAvgDcTime = 0;
			// Every key counts in the divisor, including entries skipped below for not having
			// exactly two values, which add 0 to the sum.
			int totalMonitor=taskDcTimeTable.size();
				for(Enumeration<String> e = taskDcTimeTable.keys(); e.hasMoreElements();){
					String resid = e.nextElement();
					ArrayList<Long> al = taskDcTimeTable.get(resid);
					if(al!= null && al.size() == 2)
					{
					long dc_time = al.get(0);
					long dc_count = al.get(1);
					// Average seconds per collection for this key: [6000, 2] gives 3.0. With a
					// second key at [1000, 1] giving 1.0, the result is round(4.0 / 2) = 2.
					sumOfResAvgDcTime+=(double)dc_time/dc_count/1000;
					}
				
				}
			    avgDcTimeinSecs = (int) Math.round(sumOfResAvgDcTime / totalMonitor);

		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return avgDcTimeinSecs;
	}
	
}
