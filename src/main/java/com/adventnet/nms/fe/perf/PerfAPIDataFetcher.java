/*
 * Reads poll definitions and collected performance samples from the database for the perf front
 * end. One shared instance holds a query generator and an SQL utility. The query generator runs
 * column-filtered lookups on name, agent, oid and owner. The SQL utility runs raw queries and
 * supplies column aliases. getCollectedData splits a tab-separated poll key and looks up the
 * poll's id and stats table name in PolledData; getData then reads either one table or a run of
 * per-day tables across the time range. extractData and processTimesValVector turn each table's
 * row into a pair of parallel arrays, times first and values second, which addToFinalVector joins
 * day by day before CollectedData wraps the result.
 */
package com.adventnet.nms.fe.perf;

import com.adventnet.nms.db.SQLUtility;
import com.adventnet.nms.db.util.SQLQueryGenerator;
import com.adventnet.nms.poll.CollectedData;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

class PerfAPIDataFetcher
{

	/**
	 * Builds the filtered queries on the name, agent, oid and ownerName columns; it is set once,
	 * by the constructor.
	 */
	private SQLQueryGenerator queryGen 	= null;
	/**
	 * Runs raw SQL and maps logical column names to database column names through getAlias.
	 */
	private SQLUtility sqlUtil 		= null;
	/**
	 * Shared instance, created by the first call to getInstance.
	 */
	private static PerfAPIDataFetcher perfFetch = null;

	private PerfAPIDataFetcher(SQLQueryGenerator queryGen,SQLUtility sqlUtil)
	{
		this.queryGen			= queryGen;
		this.sqlUtil			= sqlUtil;
	}

	/**
	 * Later calls return the first instance and ignore their arguments, so the generator and
	 * utility passed first serve every caller.
	 */
	public static PerfAPIDataFetcher getInstance(SQLQueryGenerator queryGenerator,SQLUtility sqlUtil)
	{
		if (perfFetch==null)
		 perfFetch = new PerfAPIDataFetcher(queryGenerator,sqlUtil);
		return perfFetch;
	}


	/**
	 * Fetches the four identifying columns of each poll whose agent matches agentName.
	 */
	public Vector getPollsForAgent(String agentName) throws SQLException
	{
		String [] colNames={"name","agent","oid","ownerName"};
        	Properties props=new Properties();
		props.put("agent",agentName);
        	Vector dbvector =queryGen.getData(colNames,props,true);
		return dbvector;
	}

	public int getNumPollObjects() throws SQLException
	{
        	// Counts poll objects with no column or value criteria.
        	String sql  = queryGen.getSqlStringForCount(null,null,false);
        	return  queryGen.executeAndGetCount(sql);
	}

        /**
         * Same columns as getPollsForAgent, but the caller's Properties supply the criteria.
         */
        public Vector getObjectNamesWithProps(Properties props) throws SQLException
        {
                String [] colNames={"name","agent","oid","ownerName"};
                Vector dbvector =queryGen.getData(colNames,props,true);
                return dbvector;
        }

        public Vector getObjectsProps(String collectionName, Properties props) throws SQLException
        {
                // The single collection name is wrapped in a one-element Vector, the form
                // getDataWithAllProps takes.
                Vector collectionNames=new Vector();
                collectionNames.add(collectionName);
                Vector dbvector =queryGen.getDataWithAllProps(props,collectionNames);
                return dbvector;
         }
	
	 public Vector getCompleteList()  throws SQLException 
	 { 
                // Same four columns as getPollsForAgent, with an empty criteria set.
                String [] colNames={"name","agent","oid","ownerName"};
                Properties props=new Properties();
                Vector dbvector =queryGen.getData(colNames,props,true);
                return dbvector;
        
	 } 

        public Vector getAllThresholdObjectsProps() throws SQLException
        {
		String queryStr = "select * from ThresholdObjects;";
		// Returns every row of ThresholdObjects as read by sqlUtil.executeQuery.
		return sqlUtil.executeQuery(queryStr,";");
	}

        public CollectedData getCollectedData(String oidIndex,String pollDataKey,long startTime,long endTime) throws SQLException
        {
                // Null also comes back later in two cases: when no PolledData row matches the key,
                // because statsTableName then stays null, and whenever building CollectedData
                // throws.
                if(pollDataKey==null) return null;

                // The key holds name, agent and oid separated by tabs, with an optional fourth
                // owner token; the token count picks the query form below.
                StringTokenizer tk = new StringTokenizer(pollDataKey,"\t");
                int count = tk.countTokens();

                String pollName = tk.nextToken();
                String pollAgent = tk.nextToken();
                String pollOid = tk.nextToken();

                String queryAll = "";
                // Only the poll id and the name of its stats table are selected.
                String cols = new StringBuffer().append(sqlUtil.getAlias("id")).append(", ").append(sqlUtil.getAlias("statsDataTableName")).toString();
                String tables = " PolledData ";

                // Each key part is matched with like after quote escaping, so % or _ inside a part
                // still act as wildcards.
                String queryStr = new StringBuffer().append(sqlUtil.getAlias("name")).append(" like '").append(escapeQuotes(pollName)).append("' AND ").append(sqlUtil.getAlias("agent")).append(" like '").append(escapeQuotes(pollAgent)).append("' AND ").append(sqlUtil.getAlias("oid")).append(" like '").append(escapeQuotes(pollOid)).append("'").toString();
                if (count==3)
                {
                        queryAll = new StringBuffer().append("select ").append(cols).append(" from ").append(tables).append(" where ").append(queryStr).toString();
                }
                else if(count==4)
                {
                        String pollOwner = tk.nextToken();
                        // The owner token adds a fourth condition, on ownerName.
                        queryAll = new StringBuffer().append("select ").append(cols).append(" from ").append(tables).append(" where ").append(queryStr).append(" AND ").append(sqlUtil.getAlias("ownerName")).append(" like '").append(escapeQuotes(pollOwner)).append("'").toString();
                }
                // These defaults stand when nothing matches, and getData then returns null for the
                // missing table name.
                long pollId= 0L;
                String statsTableName = null;
                Vector result = sqlUtil.executeQuery(queryAll,false,true);
                if (result.size() != 0 && result != null)
                {
                        // The first matching row is read as a flat list: element 0 is the id as a
                        // string and element 1 is the stats table name.
                        pollId= Long.parseLong((String)result.elementAt(0));
                        statsTableName = (String)result.elementAt(1);
                }
                Vector dbvector = getData(pollId,oidIndex,startTime,endTime,statsTableName);
                return constructCollectedData(dbvector);
        }

        // doubles single quotes so a value cannot end the SQL string literal it is placed in
        private static String escapeQuotes(String value)
        {
                // For example, it's becomes it''s.
                return value.replace("'","''");
        }

        /**
         * Null data gives null, and any exception thrown while building CollectedData is swallowed
         * and also gives null.
         */
        private CollectedData constructCollectedData(Vector data)
        {
                if(data!=null)
                {
                        try
                        {
                                CollectedData cd = new CollectedData(data);
                                return cd;
                        }
                        catch(Exception ex) {  return null; }
                }
                return null;

        }


        private Vector getData(long pollId,String oidIndex,long startTime,long endTime,String statsTableName) throws SQLException
        {
		// A negative time or a missing stats table name means there is nothing to fetch.
		if(startTime < 0 || endTime < 0 || statsTableName == null) return null;
                // A missing index becomes -1, which is then matched literally against OIDINDEX.
                if ((oidIndex==null) || (oidIndex.equals("")))
                        oidIndex = "-1";
                String freqStartDate = getDateString(startTime);
                String freqEndDate = getDateString(endTime);
                String tableName = statsTableName;
                // A '%' in the stored name marks per-day tables: the text before it is the prefix,
                // and a month-day-year string is appended for each day.
                int perIndex = tableName.indexOf('%');

                if(perIndex!=-1)
                        tableName = tableName.substring( 0,perIndex);
                else
                {
                        // Without '%' both dates are empty, so the equality test below always
                        // takes the single-table branch on the bare name.
                        freqStartDate = "";
                        freqEndDate = "";
                }
                if(freqStartDate.equals(freqEndDate))//if 'freqStartDate==freqEndDate' than fetch from that particular table
                {
                        // A range within one day reads one table; extractData turns the dashes
                        // into underscores.
                        String allDataTableName = new String(new StringBuffer().append(tableName).append(freqStartDate).toString());
                        Vector dbData = null;
                        try
                        {
                                dbData = extractData(allDataTableName,pollId,oidIndex,startTime,endTime);
                        }
                        catch  (Exception ex) { }
                        // A failed query leaves dbData null, and that null is what callers get.
                        return dbData;
                }
                else//Else fetch day by day from the per-day tables and merge the results
                {
                        Vector returnVector = null;
                        final long dayInLong = 86400000;//24*60*60*1000;
                        // startTimeLong is the start of the day after startTime. Trace a start at
                        // 10:00 on day 1 and an end at 08:00 on day 3: the first query reads day
                        // 1's table from 10:00 up to and including the start of day 2.
                        long startTimeLong = (getBeginTimeofDay(startTime)+dayInLong);
                        String allDataTableName = new String(new StringBuffer().append(tableName).append(freqStartDate).toString());
                        Vector dbData = null;
                        try
                        { dbData = extractData(allDataTableName,pollId,oidIndex,startTime,startTimeLong);}
                        catch (Exception ex)
                        {
                                System.out.println(new StringBuffer().append("Exception getting data from ").append(allDataTableName).append(" may there was no data.-SQLPerfUtility").toString());
                                ex.printStackTrace();
                        }
                        // If the first day has no data, this still yields an empty Vector, so
                        // later days can be appended to it.
                        if(dbData != null)
                        { returnVector = dbData;}
                        else
                        {	returnVector = new Vector();}
                        // Moving one millisecond past the boundary keeps the next query from
                        // reading that instant again, since BETWEEN includes both ends.
                        startTimeLong++;
                        // Full days are read while a whole day still fits before endTime. In the
                        // trace, day 2's table is read from just after its start through the start
                        // of day 3. The loop then stops, because day 3 plus one day passes 08:00.
                        while( (startTimeLong + dayInLong)  < endTime  )
                        {
                                allDataTableName = new StringBuffer().append(tableName).append(getDateString(startTimeLong)).toString();
                                dbData = null;
                                try
                                { dbData = extractData(allDataTableName,pollId,oidIndex,startTimeLong,(startTimeLong + dayInLong - 1)); }
                                catch (Exception ex)
                                {
                                        System.out.println(new StringBuffer().append("Exception getting data from ").append(allDataTableName).append(" may there was no data.-SQLPerfUtility").toString());
                                        ex.printStackTrace();
                                }
                                // Advanced before merging, so the next pass and the final query
                                // both see the following day.
                                startTimeLong=startTimeLong + dayInLong;
                                if(dbData != null)
                                {
                                        // Elements are copied one by one while nothing has been
                                        // gathered yet; otherwise the arrays are merged.
                                        if (returnVector.size() == 0 )
                                        {
                                                Enumeration enumer=dbData.elements();
                                                while(enumer.hasMoreElements())
                                                        returnVector.addElement(enumer.nextElement());
                                        }
                                        else
                                        { returnVector = addToFinalVector(returnVector,dbData); }
                                }
                        }
                        // The remaining partial day comes from the table of the day that
                        // startTimeLong now falls in; in the trace, that is day 3, from just after
                        // its start to 08:00.
                        allDataTableName = new StringBuffer().append(tableName).append(getDateString(startTimeLong)).toString();
                        dbData = null;
                        try
                        { dbData = extractData(allDataTableName,pollId,oidIndex,startTimeLong,endTime); }
                        catch (Exception ex)
                        {
                                System.out.println(new StringBuffer().append("Exception getting data from ").append(allDataTableName).append(" may there was no data.-SQLPerfUtility").toString());
                                ex.printStackTrace();
                        }
                        if(dbData != null)
                        {
                                if (returnVector.size() == 0 )
                                {
                                        Enumeration enumer=dbData.elements();
                                        while(enumer.hasMoreElements())
                                                returnVector.addElement(enumer.nextElement());
                                // This early return gives the same Vector that the final return
                                // would.
                                return returnVector;
                                }
                                else
                                { returnVector = addToFinalVector(returnVector,dbData); }
                        }
                        return returnVector;
                }
        }

        private String getDateString(long timeLong)
        {
                Calendar calen = Calendar.getInstance();
                calen.setTime(new java.util.Date(timeLong));
                // The month is counted from 1 and no part is padded, so month 3, day 5 gives 3-5-
                // followed by the year.
                return  new StringBuffer().append(calen.get(Calendar.MONTH)+1).append("-").append(calen.get(Calendar.DATE)).append("-").append(calen.get(Calendar.YEAR)).toString();
        }

        private long getBeginTimeofDay(long timeLong)
        {
                Calendar calen = Calendar.getInstance();
                calen.setTime(new java.util.Date(timeLong));
                // Formats the day of timeLong and hands the string to getBeginTime, which rebuilds
                // the start of that day in the default time zone.
                return getBeginTime(new StringBuffer().append(calen.get(Calendar.MONTH)+1).append("-").append(calen.get(Calendar.DATE)).append("-").append(calen.get(Calendar.YEAR)).toString());
        }

        private long getBeginTime(String inDate)
        {
                // Parses month-day-year and sets hour, minute and second to zero. A string without
                // exactly three dash-separated parts, or with a non-integer part, returns 0.
                StringTokenizer strTok = new StringTokenizer(inDate,"-");
                if (strTok.countTokens() != 3)
                { return 0; }
                try
                {
                        int month = Integer.parseInt(strTok.nextToken()) - 1;
                        int day = Integer.parseInt(strTok.nextToken());
                        int year = Integer.parseInt(strTok.nextToken());
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year,month,day,0,0,0);
                        return calendar.getTime().getTime();
                }
                catch (Exception e )
                { return 0; }
        }


        private Vector extractData(String tableName,long pollId,String oidIndex,long fromTime,long toTime) throws Exception
        {
             // An empty name yields null without running a query.
             if(tableName.equals("")) return null;

            	// Dashes from the date suffix become underscores to form the real table name.
            	String alltable = tableName.replace('-','_');
            	String whereCond = "";

            	String condition=new StringBuffer().append(sqlUtil.getAlias("POLLID")).append(" = ").append(pollId).append(" AND ").append(sqlUtil.getAlias("OIDINDEX")).append(" like '").append(escapeQuotes(oidIndex)).append("' ").toString();
            	// A fromTime of 0 drops the time bound and reads every sample for this poll and
            	// index.
            	if ( fromTime == 0)
            	whereCond = new StringBuffer().append("select * from ").append(alltable).append(" where (").append(condition).append(")").toString();
            	else
            	whereCond = new StringBuffer().append("select * from ").append(alltable).append(" where (").append(condition).append(" AND ").append(sqlUtil.getAlias("time")).append(" BETWEEN ").append(fromTime).append(" AND ").append(toTime).append(")").toString();
            	Vector result = new Vector();
            	Vector time = new Vector();
            	Vector value = new Vector();
            	Vector allVector = sqlUtil.executeQuery(whereCond,false,false);

            	if (allVector.size() != 0 && allVector != null)
            	{
                  // there will be only one row
            		time = (Vector)allVector.elementAt(2); //2 - time
            		value = (Vector)allVector.elementAt(3); //3 - value
            	}
            	// With no row, both Vectors stay empty and the result is null.
            	result = processTimesValVector(time,value);
            	return result;
        }

        private Vector processTimesValVector(Vector time,Vector value)
        {
        	// No times means no samples, so the result is null.
        	if(time.size()==0) return null;
            	boolean isNumeric = true;
            	try
            	{
        		// Only the first value decides the type of the whole series. It counts as numeric
        		// if it parses as a long, or as a double when it contains a dot.
        		String firstValue = (String)value.firstElement();
            		if ( (firstValue).indexOf(".") != -1)
            		{
                		Double doub = new Double(firstValue);
                		long sample = doub.longValue();
            		}
            		else
            		{ long sample = Long.parseLong(firstValue); }
            	}
            	catch (NumberFormatException ex1)
            	{ isNumeric = false; }

            	if(isNumeric)
            	{
            		long[] returnTime = new long[time.size()];
            		long[] returnValue = new long[value.size()];
            		try
            		{
            	        	// Decimal strings are truncated toward zero through longValue, so 12.7
            	        	// becomes 12.
            	        	for ( int i = 0 ; i < returnTime.length ; i++)
            	        	{
            	            		if ((((String)time.elementAt(i)).indexOf(".")) != -1)
            	            		{
                	        		Double tm = new Double((String)time.elementAt(i));
                	        		returnTime[i] = tm.longValue();
            	            		}
            	            		else
            	            		{ returnTime[i] = Long.parseLong((String)time.elementAt(i)); }

            	            		if(((String)value.elementAt(i)).indexOf(".") != -1)
            	            		{
            	                		Double vl = new Double((String)value.elementAt(i));
            	                		long temp = vl.longValue();
            	                		returnValue[i] = temp;
            	            		}
            	            		else
            	            		{ returnValue[i] = Long.parseLong((String)value.elementAt(i)); }
            	        	}
            		}
		        catch(NumberFormatException ex1)
            		{	
            		}

            		// A NumberFormatException stops the loop, and entries it did not reach stay 0
            		// in both arrays.
            		Vector finalOutput = new Vector();
            		finalOutput.addElement(returnTime);
            		finalOutput.addElement(returnValue);
            		return finalOutput;
            	}
            	else
            	{
            		// A string series keeps its values as text, but the times must still parse as
            		// longs. An entry whose time fails keeps time 0 and a null value.
            		long[] returnTime = new long[time.size()];
            		String[] returnValue = new String[value.size()];
            		for ( int i = 0 ; i < returnTime.length ; i++)
            		{
            			try
            			{
            				returnTime[i] = Long.parseLong((String)time.elementAt(i));
            				returnValue[i] = (String)value.elementAt(i);
            			}
           			catch (NumberFormatException ex)
            			{ }
            		}
            		Vector finalOutput = new Vector();
            		finalOutput.addElement(returnTime);
            		finalOutput.addElement(returnValue);
            		return finalOutput;

            	}
        }


        private Vector addToFinalVector(Vector returnVector,Vector dbData)
        {
        	// Both inputs are [times, values] pairs. The result lists returnVector's samples first
        	// and dbData's after, so the time order follows the order of the per-day calls.
        	long[] retTimeArr = (long[])returnVector.elementAt(0);
        	long[] dataTimeArr = (long[])dbData.elementAt(0);
        	int totalLength = retTimeArr.length + dataTimeArr.length;
        	long[] totalTime = new long[totalLength];
        	Object numericValues = null;
        	Object stringValues = null;
        	System.arraycopy((long[])returnVector.elementAt(0),0,totalTime,0,retTimeArr.length);
        	System.arraycopy((long[])dbData.elementAt(0),0,totalTime,retTimeArr.length,dataTimeArr.length);
        	Vector finalVector = new Vector();
        	finalVector.addElement(totalTime);
        	try
        	{
        	        	// Values are first copied as long arrays; a string series throws
        	        	// ClassCastException here, and the catch copies String[] instead.
        	        	long[] retPolledArr = (long[])returnVector.elementAt(1);
        	        	numericValues = new long[totalLength];
        	        	System.arraycopy(retPolledArr,0,(long[])numericValues,0,retTimeArr.length);
        	        	System.arraycopy((long[])dbData.elementAt(1),0,(long[])numericValues,retTimeArr.length,dataTimeArr.length);
        	        	finalVector.addElement(numericValues);
        	}
        	catch(Exception excep)
        	{
        	        	String[] retPolledArr = (String[])returnVector.elementAt(1);
        	          	stringValues = new String[totalLength];
        	          	System.arraycopy(retPolledArr,0,(String[])stringValues,0,retTimeArr.length);
        	          	System.arraycopy((String[])dbData.elementAt(1),0,(String[])stringValues,retTimeArr.length,dataTimeArr.length);
        	          	finalVector.addElement(stringValues);
        	}
        	return finalVector;
        }

}
