package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class ReportDataUtilities {
	
private Map sevenHourGraph = new HashMap();
	
	private Map tweleveHourGraph = new HashMap();
	
	/**
	 * Method used for getting the units of an attribute
	 * @param attid
	 * @return
	 */
	public static String returnUnits(String attid)
	{
		
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		String units = "";
		PreparedStatement ps = null;
		try
		{
			// An id such as 123@x keeps only the part before "@". The rest must parse as a long,
			// or the exception is caught and the empty string is returned.
			if(attid.indexOf("@")!=-1)
			{
				String[] parts = attid.split("@");
				attid = parts[0];
			}
			String query = "select units from AM_ATTRIBUTES where ATTRIBUTEID = ?";
			ps = (PreparedStatement)AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, Long.parseLong(attid));
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next())
			{
				units = (String) rs.getString("units");
			}
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return units;
	}
	
	public static int currentStatus(String resid,String attid)
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		int severity = 0;
		try
		{
			ps = (PreparedStatement)AMConnectionPool.getPreparedStatement("select SEVERITY from Alert where ENTITY=?");
			
			// Alert entities are keyed as resid_attid. If no row matches or the query fails, the
			// severity returned is 0.
			ps.setString(1, resid+"_"+attid);
			rs = ps.executeQuery();
			if(rs.next())
			{
				severity = rs.getInt("SEVERITY");
			}
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return severity;
		
	}
	
	public static Map returnDataForCleanUp()
	{
		Map data = new HashMap();
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		long[] timestamps = null;
		List timestampList = null;
		try
		{
			String query = "select AM_ANOMALYDETECTIONDETAILS.ID,AM_ANOMALYTHRESHOLDMAPPER.ID as resid,ATTRIBUTEID,NAME,BASELINEWEEK,BASELINEMONTH,BASELINEYEAR from AM_ANOMALYDETECTIONDETAILS,AM_ANOMALYTHRESHOLDMAPPER  where AM_ANOMALYTHRESHOLDMAPPER.ANOMALYID=AM_ANOMALYDETECTIONDETAILS.ID";
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next())
			{
				String anomalyid = (String)rs.getString("ID");
				String resid = (String)rs.getString("resid");
				String attid = (String)rs.getString("ATTRIBUTEID");
				String anomalyname = (String)rs.getString("NAME");
				int bweek = rs.getInt("BASELINEWEEK");
				int bmonth = rs.getInt("BASELINEMONTH");
				int byear = rs.getInt("BASELINEYEAR");
				// Rows with a zero (or SQL NULL) baseline year are skipped and add nothing to the
				// map.
				if(byear==0)
				{
					continue;
				}
				timestamps = ReportDataUtilities.returnStartTimeForMonth(bweek, bmonth, byear);
				// Results are grouped by archive table: each key maps to a list of the start/end
				// arrays, one per anomaly row that resolves to that table.
				String archivedtable = AttributesGlobalCache.getArchievedTableName(Long.parseLong(attid));
				if(!data.containsKey(archivedtable))
				{
					timestampList = new ArrayList();
					timestampList.add(timestamps);
					data.put(archivedtable, timestampList);
					
				}
				else
				{
					List existing = (List) data.get(archivedtable);
					existing.add(timestamps);
				}
				
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				if(rs!=null)
				{
					AMConnectionPool.closeStatement(rs);
				}
				
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return data;
	}
	
	public static long[] returnMovableBaseLine()
	{
		long[] toreturn = new long[2];
		try
		{
			Date eTime = new Date(System.currentTimeMillis());
			GregorianCalendar cal = new GregorianCalendar();
			GregorianCalendar cal2 = new GregorianCalendar();
			cal.setTime(eTime);
			
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			
			// cal2 starts at the current time, so only the hour, minute, second and millisecond
			// are reset here. The end time falls on the current hour plus 7 seconds.
			cal2.set(Calendar.HOUR_OF_DAY,hour);
			cal2.set(Calendar.SECOND, 7);
			cal2.set(Calendar.MILLISECOND, 0);
			cal2.set(Calendar.MINUTE, 0);
			long endtime = cal2.getTimeInMillis();
			//one week data is considered always for movable base line
			long diff =  1*7*60*60*24;
			diff  = diff * 1000;
			long starttime = endtime - diff;
			toreturn[0] = starttime;
			toreturn[1] = endtime;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		// If an exception occurs, both elements stay 0.
		return toreturn;
	}
	/**
	 * This method is used to return anomalyID associated for resource and attribute ID
	 * @param resid
	 * @param attid
	 * @return
	 */
	public static String checkAnomalyForResourceAndAttributeID(long resid,int attid)
	{
		String returnid = null;
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		try
		{
			// The anti-join keeps only anomaly mappings that have no matching attribute threshold
			// mapping for the same resource and attribute. When several rows match, the last one
			// read wins. The method returns null if none match.
			String query = "SELECT ANOMALYID FROM AM_ANOMALYTHRESHOLDMAPPER LEFT OUTER JOIN AM_ATTRIBUTETHRESHOLDMAPPER ON AM_ANOMALYTHRESHOLDMAPPER.ID=AM_ATTRIBUTETHRESHOLDMAPPER.ID AND  AM_ANOMALYTHRESHOLDMAPPER.ATTRIBUTEID=AM_ATTRIBUTETHRESHOLDMAPPER.ATTRIBUTE WHERE AM_ATTRIBUTETHRESHOLDMAPPER.ID IS NULL  AND AM_ATTRIBUTETHRESHOLDMAPPER.ATTRIBUTE IS NULL AND AM_ANOMALYTHRESHOLDMAPPER.ID=" +resid + " AND AM_ANOMALYTHRESHOLDMAPPER.ATTRIBUTEID="+attid;
	       rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next())
			{
				 returnid = rs.getString("ANOMALYID");
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				if(rs!=null)
				{
					AMConnectionPool.closeStatement(rs);
				
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return returnid;
	}
	
	/**
	 * This method is used to get all the anomaly associated in the resource and attribute ID.
	 * @return
	 */
	public static Map getAllAnomalyAssociated()
	{
		Map data = new HashMap();
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		try
		{
			String query = "select * from AM_ANOMALYTHRESHOLDMAPPER";
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next())
			{
				String resid = (String)rs.getString("ID");
				String attid = (String)rs.getString("ATTRIBUTEID");
				String anomalyid = (String)rs.getString("ANOMALYID");
				// The key format resid_attid matches the Alert entity key used in currentStatus.
				// For duplicate keys, the first row read is kept.
				String key = resid+"_"+attid;
				if(!data.containsKey(key))
				{
					data.put(key, anomalyid);
				}
			}
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				if(rs!=null)
				{
					AMConnectionPool.closeStatement(rs);
				
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return data;
		

	}
	/**
	 * @return Returns the sevenHourGraph.
	 */
	public Map getSevenHourGraph() {
		return sevenHourGraph;
	}
	/**
	 * @param sevenHourGraph The sevenHourGraph to set.
	 */
	public void setSevenHourGraph(Map sevenHourGraph) {
		this.sevenHourGraph = sevenHourGraph;
	}
	/**
	 * @return Returns the tweleveHourGraph.
	 */
	public Map getTweleveHourGraph() {
		return tweleveHourGraph;
	}
	/**
	 * @param tweleveHourGraph The tweleveHourGraph to set.
	 */
	public void setTweleveHourGraph(Map tweleveHourGraph) {
		this.tweleveHourGraph = tweleveHourGraph;
	}
	
	
	public static ArrayList returnTokenizedList(String wholeString,String token)
	{
		ArrayList returnList = new ArrayList();
		// Every character in token acts as a separate delimiter, and empty tokens are dropped. For
		// example, "a,,b" with "," gives [a, b].
		StringTokenizer st = new StringTokenizer(wholeString, token);
		while(st.hasMoreTokens())
		{
			String tokenizedString = st.nextToken();
			returnList.add(tokenizedString);
		}
		return returnList;
		
	}
	
	/*
	 * Escapes quotes (and backslashes for MySQL) according to the configured database server type
	 */
	public static String encodeString(String orgiString)
	{  
		// Throws NullPointerException when am.dbserver.type is unset. Any type other than MYSQL or
		// MSSQL returns the input unchanged.
		String dbservertype= System.getProperty("am.dbserver.type");
		if (dbservertype.equalsIgnoreCase("MYSQL"))
		{
			// The order matters: "\\" must come before "'" so the backslashes added in front of
			// quotes are not doubled.
			String delims[]={"\\","'"};
			orgiString = encodeStringUtil(orgiString,"\\",delims);
		}
		else if (dbservertype.equalsIgnoreCase("MSSQL"))
		{
			// For MSSQL a quote is escaped by doubling it, so the insert string is the quote
			// itself, e.g. it's becomes it''s.
			String delims[]={"'"};
			orgiString = encodeStringUtil(orgiString,"'",delims);
		}
		return orgiString;   
	}

     /**
      * Each delimiter in turn is tokenized with delimiters returned, and every occurrence gets
      * insertString put before it; the output of one pass feeds the next. With delims {"\\","'"}
      * and insert "\\", the input a'b becomes a\'b. Backslashes are escaped first so the pass for
      * quotes does not have its inserted backslashes escaped again. A null input is returned
      * unchanged.
      */
     public static String encodeStringUtil(String str,String insertString,String[] delims) {
      if (str!= null) {
         String replacedString = "";
          for(int i=0;i<delims.length;i++) {
            StringTokenizer tokens = new StringTokenizer(str, delims[i],true);
	          while (tokens.hasMoreTokens()) {
	             String tok = tokens.nextToken();
	             if(tok.equals(delims[i])) {
	                    replacedString += insertString +tok;
	             }
	             else {
	                   replacedString += tok;
	             }
	          }
         str = replacedString;
	 replacedString ="";
	  }
       }
        return str;
     }
	
	
}
