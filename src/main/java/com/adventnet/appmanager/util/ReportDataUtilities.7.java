package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ReportDataUtilities {

	private static String allResourcetypes ="'APP','DBS','SER','SYS','CAM','SCR','QA','TM','MS','URL','NWD','SAN','ERP','MOM','VIR','EMO'";

	/**
	 * Loads all the values from the specified attribute
	 * @return String in the format time#value@time#value@
	 */
	public static String getRawDataValues(long resid,long attid)
	{
		String toReturn=null;
		ResultSet set=null;ResultSet rs=null;
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		try
		{		
			String query1 = "select DATATABLE,VALUE_COL,COLTIME_VAL,RESID_COL from AM_ATTRIBUTES_EXT where attributeid =?";

			ps = AMConnectionPool.getPreparedStatement(query1);
			ps.setLong(1,attid);

			set = ps.executeQuery();
			if(set.next())
			{
				String datatable = AMSecurityUtil.matchTableNamePattern(set.getString("DATATABLE"));
				String valcol = AMSecurityUtil.matchPattern(set.getString("VALUE_COL"), AMSecurityUtil.AMSafeRegex.ATTRIBUTE_VALUE);
				String coltime = AMSecurityUtil.matchPattern(set.getString("COLTIME_VAL"), AMSecurityUtil.AMSafeRegex.ATTRIBUTE_VALUE);
				String residcol = AMSecurityUtil.matchPattern(set.getString("RESID_COL"), AMSecurityUtil.AMSafeRegex.ATTRIBUTE_VALUE);


				// Only the table and column names come from AM_ATTRIBUTES_EXT and are checked
				// against fixed patterns before they are concatenated into the SQL text; the
				// resource id goes in as a bind parameter. Rows with a negative value are left
				// out.
				String query2 = "Select "+valcol+" as val,"+coltime+" as ctime from "+datatable+" where "+residcol+"=? and "+valcol+" >= 0 order by "+coltime+" desc";

				ps1 = AMConnectionPool.getPreparedStatement(query2);
				ps1.setLong(1,resid);

				rs = ps1.executeQuery();
				StringBuffer sbuf = new StringBuffer();
				while(rs.next())
				{
					String ctime = rs.getString("ctime");
					String val = rs.getString("val");

					// Rows arrive newest first, so the string runs from latest to oldest, for
					// example "1700#12@1600#9@". An empty string means the attribute row exists
					// but has no data, and null means no attribute row or a failed query.
					sbuf.append(ctime).append("#").append(val).append("@");
				}
				toReturn = sbuf.toString();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(set, ps);
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps1);
		}

		return toReturn;

	}

	public static HashMap getAllMonitorsInGroup(ArrayList haids)
	{
		HashMap allData = new HashMap();
		try
		{
			if(haids.size()>0)
			{
				for(int i=0; i<haids.size(); i++)
				{
					ArrayList data = new ArrayList();

					String haid=(haids.get(i)).toString();
					String displayname = getLabelName(haid);

					ArrayList info = new ArrayList();
					info.add(haid);
					info.add(displayname);
					info.add(displayname);
					info.add("HAI");

					// Each value in the result is a list of per-group lists. The top group comes
					// first and its subgroups follow in tree order, and each per-group list starts
					// with its info header [id, name, name, kind].
					ArrayList monitors = getAllMonitorsPresentInGroup(haid,info);
					data.add(monitors);

					/**subgroups start*/
					List ids = new ArrayList();
					List names = new ArrayList();
					// Subgroup labels are built as "Parent-> Child", with deeper levels joined by
					// "->".
					ReportDataUtilities.getMGtree(ids,names,haid,displayname+"-> ");
					int size1 = ids.size();
					int size2 = names.size();
					if(size1!=size2)
					{
						AMLog.debug("******BIG PROBLEM IN MONITOR GROUP REPORTS********************");
					}
					for(int j1=0;j1<size1;j1++)
					{
						String RID = ids.get(j1).toString();
						String RNAME = names.get(j1).toString();

						ArrayList subInfo = new ArrayList();
						subInfo.add(RID);
						subInfo.add(RNAME);
						subInfo.add(RNAME);
						subInfo.add("SUBGROUP");

						ArrayList subMonitors = getAllMonitorsPresentInGroup(RID,subInfo);
						data.add(subMonitors);
					}	
					/**subgroups end*/

					allData.put(haid,data);
				}
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return allData;
	}

	public static ArrayList getAllMonitorsPresentInGroup(String haid,ArrayList info)
	{
		ResultSet set=null;AMConnectionPool.getInstance();
		ArrayList all = new ArrayList();
		try
		{
			String query="select AM_ManagedObject.RESOURCEID,AM_ManagedObject.RESOURCENAME,AM_ManagedObject.displayname,AM_ManagedObject.type, COALESCE(AM_ManagedResourceType.SHORTNAME,AM_ManagedResourceType.RESOURCETYPE) from AM_PARENTCHILDMAPPER,AM_ManagedObject,AM_ManagedResourceType where AM_PARENTCHILDMAPPER.PARENTID="+AMSecurityUtil.parseLong(haid)+" and AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID  and AM_ManagedResourceType.RESOURCEGROUP IN ("+allResourcetypes+") and AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.type and AM_ManagedObject.type not like 'OpManager%'  and AM_ManagedObject.type not in ('Node') order by AM_ManagedObject.RESOURCENAME";

			set=AMConnectionPool.executeQueryStmt(query);
			// The first element is always the caller's info list, with the monitor rows following
			// it. A failed query therefore still returns a list of size 1.
			all.add(info);
			while(set.next())
			{
				ArrayList all1 = new ArrayList();
				String resid = set.getString("RESOURCEID");
				String resname = set.getString("RESOURCENAME");
				String disname = set.getString("displayname");
				disname = EnterpriseUtil.decodeString(disname);
				String type = set.getString("type");

				all1.add(resid);
				all1.add(resname);
				all1.add(disname);
				all1.add(type);

				all.add(all1);
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				if(set!=null)
				{
					AMConnectionPool.closeStatement(set);
				}
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return all;
	}

	public static void getMGtree(List toreturn,List treelist,String resourceid,String tree)
	{
		try
		{
			String query = "select AM_PARENTCHILDMAPPER.CHILDID,AM_ManagedObject.DISPLAYNAME  from AM_PARENTCHILDMAPPER  left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID left outer join AM_HOLISTICAPPLICATION on AM_HOLISTICAPPLICATION.HAID=AM_ManagedObject.RESOURCEID  where AM_PARENTCHILDMAPPER.PARENTID="+AMSecurityUtil.parseLong(resourceid)+" and AM_ManagedObject.TYPE='HAI' and AM_HOLISTICAPPLICATION.TYPE=1";

			ArrayList templist = DBUtil.getRows(query);
			for(int i=0;i<templist.size();i++)
			{
				ArrayList singlerow = (ArrayList)templist.get(i);

				String chResId = (String)singlerow.get(0);
				String displayname = (String)singlerow.get(1);
				toreturn.add(chResId);
				// The root call passes a non-empty prefix, so the "" branch only runs for callers
				// that start with an empty tree. Its labels end with "->", while nested labels do
				// not.
				if("".equals(tree))
				{
				   treelist.add(tree+displayname+"->");
				}
				else
				{
					treelist.add(tree+displayname);
				}
				// Recursion has no depth limit or visited set, so a cycle in AM_PARENTCHILDMAPPER
				// among groups would recurse until the stack overflows. ids and names grow in
				// step, one entry per subgroup in depth-first order.
				ReportDataUtilities.getMGtree(toreturn,treelist,chResId,tree+displayname+"->");
			}
			
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public static double getNextValue(List values,String param)
	{
		String nextval="";
		ResultSet rs = null;AMConnectionPool.getInstance();
		double output=0;
		try
		{
			int multiplyby = 1;
			if("day".equals(param))
			{
				multiplyby = 6;
			}			
			int sizeOfArray = values.size();			
			int i=0;
			double tenAvg = 0;
			for(i=1;i<=sizeOfArray;i++)
			{
				tenAvg += i;
			}
			// With an empty list the sums are 0/0 and the result becomes NaN rather than an
			// exception. With one value the denominator is 0, so beta is NaN as well.
			tenAvg = tenAvg/sizeOfArray;			
			double totalInput = 0;
			int j=0;
			for(i=0;i<sizeOfArray;i++)
			{
				totalInput += (Double)values.get(i);
			}			
			double totalInputAvg = totalInput/sizeOfArray;			
			double numerator = 0;
			double denominator = 0;
			for(i=0,j=1;i<sizeOfArray;i++,j++)
			{
				//numerator
				double xdiff = (double)((i+1) - tenAvg);
				double y = (Double)values.get(i);
				double sqxdiff = Math.pow((xdiff), 2); // (x-tenAvg)^2
				double ydiff = (y - totalInputAvg);						
				double mul = xdiff * ydiff;
							
				numerator+=mul;
				denominator+=sqxdiff;						
			}			
			// This is least-squares slope over x = 1..n. For values 2, 4 and 6: tenAvg is 2, the
			// mean is 4, the numerator is 4, the denominator is 2, so beta is 2 and alpha is 0.
			double beta = (numerator/denominator);
			double alpha = (totalInputAvg - (beta * tenAvg));
			// The fit is extrapolated to x = n + multiplyby, so for "day" it lands 6 points past
			// the last sample and otherwise 1. With the example above and no "day", that gives 2*4
			// = 8.
			output =alpha + (beta*(sizeOfArray+multiplyby));
			nextval = String.valueOf(output);
		}catch(Exception ex)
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
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return output;
	}
	
	public static void createThresholdMapping(String name,String condition)
	{
		ResultSet set=null;AMConnectionPool.getInstance();
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		try
		{
			ps = AMConnectionPool.getPreparedStatement("select id from AM_THRESHOLDCONFIG where name=?");
			ps.setString(1, name);

			set=AMConnectionPool.executeQuery(ps);
			String id="";
			if(set.next())
			{
				id = set.getString("id");
			}
			ps1 = AMConnectionPool.getPreparedStatement("insert into AM_THRESHOLDCONFIG_EXT values(?,?)");
			// If no AM_THRESHOLDCONFIG row matches the name, id stays "" and parseLong throws. The
			// insert is then skipped, and only a stack trace shows it.
			ps1.setLong(1, Long.parseLong(id));
			ps1.setString(2, condition);

			ps1.executeUpdate();
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(set);
			AMConnectionPool.closePreparedStatement(ps1);
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	public static void updateThresholdMapping(String id,String condition)
	{
		ResultSet set=null;AMConnectionPool.getInstance();
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		try
		{
			long thresholdId = Long.parseLong(id);
			ps = AMConnectionPool.getPreparedStatement("select * from AM_THRESHOLDCONFIG_EXT where THRESHOLDID=?");
			ps.setLong(1, thresholdId);
			set=AMConnectionPool.executeQuery(ps);
			// This is an upsert keyed by THRESHOLDID, so at most one value is written per
			// threshold by this method. A non-numeric id fails before any query runs.
			if(set.next())
			{
				ps1 = AMConnectionPool.getPreparedStatement("update   AM_THRESHOLDCONFIG_EXT set value=? where THRESHOLDID=?");
				ps1.setString(1, condition);
				ps1.setLong(2, thresholdId);
			}
			else
			{
				ps1 = AMConnectionPool.getPreparedStatement("insert into AM_THRESHOLDCONFIG_EXT values(?,?)");
				ps1.setLong(1, thresholdId);
				ps1.setString(2, condition);
			}
			ps1.executeUpdate();
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(set);
			AMConnectionPool.closePreparedStatement(ps1);
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	public static List getAllConfiguredAnamolyValues()
	{
		List toreturn = new ArrayList();
		ResultSet set=null;ResultSet rs=null;AMConnectionPool.getInstance();
		try
		{
			String query = "select * from AM_THRESHOLDCONFIG_EXT";
			set=AMConnectionPool.executeQueryStmt(query);
			while(set.next())
			{
				List data = new ArrayList();
				Properties props = new Properties();
				String Tid = set.getString("THRESHOLDID");
				String val = set.getString("VALUE");
				props.setProperty("key", Tid);
				props.setProperty("val", val);

				data.add(props); //This is 0

				String attributequery = "select ID,ATTRIBUTE from AM_ATTRIBUTETHRESHOLDMAPPER where THRESHOLDCONFIGURATIONID="+AMSecurityUtil.parseLong(Tid)+" order by ATTRIBUTE";
				rs=AMConnectionPool.executeQueryStmt(attributequery);

				Map attributeMap = new HashMap();
				List ids=null;
				while(rs.next())
				{
					String resid = rs.getString("ID");
					String attid = rs.getString("ATTRIBUTE");
					if(!attributeMap.containsKey(attid))
					{
						ids = new ArrayList();
					}
					else
					{
						ids = (List)attributeMap.get(attid);
					}
					ids.add(resid);
					attributeMap.put(attid, ids);
				}

				// Attribute ids map to the list of mapper IDs, in the order the query returns
				// them. Because the rows are sorted by ATTRIBUTE, entries for one attribute arrive
				// together.
				data.add(attributeMap); //This is 1

				String crticalvaluequery ="select CRITICALTHRESHOLDVALUE,NAME from AM_THRESHOLDCONFIG where ID ="+AMSecurityUtil.parseLong(Tid);
				// rs is reassigned for each query, and only the last ResultSet is closed in the
				// finally block.
				rs=AMConnectionPool.executeQueryStmt(crticalvaluequery);
				while(rs.next())
				{
					String cval = rs.getString("CRITICALTHRESHOLDVALUE");
					String cname = rs.getString("NAME");
					Properties p1 = new Properties();
					p1.setProperty("key", cval);
					p1.setProperty("val", cname);

					// Slot 2 and later hold one Properties per matching config row, with the
					// critical value as "key" and the name as "val". If the config row is gone,
					// the list has only two entries.
					data.add(p1); //This is 2
				}
				toreturn.add(data);
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				if(set!=null)
				{
					AMConnectionPool.closeStatement(set);
				}
				if(rs!=null)
				{
					AMConnectionPool.closeStatement(rs);
				}
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}

		}
		return toreturn;
	}

	public static String getAttributeDisplayName(String attid)
	{
		ResultSet set=null;AMConnectionPool.getInstance();
		String displayname="";
		try
		{
			String query = "SELECT displayname FROM AM_ATTRIBUTES where attributeid="+AMSecurityUtil.parseLong(attid);
			set=AMConnectionPool.executeQueryStmt(query);
			if(set.next())
			{
				displayname = set.getString("DISPLAYNAME");
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(set);
		}
		return  displayname;
	}

	public static String getLabelName(String resid)
	{
		ResultSet set=null;String displayname="";
		PreparedStatement ps = null;
		try
		{
			long resId = Long.parseLong(resid);
			// The table name comes from the numeric resource id, and the id is also bound as a
			// parameter. An unknown id returns "".
			ps = AMConnectionPool.getPreparedStatement("SELECT DISPLAYNAME FROM "+AMSecondaryManagedObjectUtil.getMOTableName(resId)+" where RESOURCEID=?");
			ps.setLong(1, Long.parseLong(resid));
			set=AMConnectionPool.executeQuery(ps);
			if(set.next())
			{
				displayname = set.getString("DISPLAYNAME");
				displayname = EnterpriseUtil.decodeString(displayname);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(set);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return  displayname;
	}

	public static long[] getTimeForComparisonValues(long s1,long s2)
	{
		long[] toreturn = new long[9];
		Calendar cal = new GregorianCalendar();
		Calendar c1 = new GregorianCalendar();
		try
		{
			 long endtime = System.currentTimeMillis();
			 Date eTime = new Date(endtime);
			 cal.setTime(eTime);

			 int date = cal.get(Calendar.DATE);
			 int hour = cal.get(Calendar.HOUR_OF_DAY);
			 int min = cal.get(Calendar.MINUTE);
			 int sec = cal.get(Calendar.SECOND);
			 int millisecond = cal.get(Calendar.MILLISECOND);
			 int dayofweek = cal.get(Calendar.DAY_OF_WEEK);			 
			 
			 /*
			  * New Custom start time
			  */
			 
			 long customStartime = newCustomStartTime(s1,s2,dayofweek,hour);
			  
			 // This value is computed but never read.
			 long starttime =endtime - (24*60*60*1000);
		     // Both bounds are moved to the current hour at minute 10, second 7. Only slots 0 to 3
		     // of the 9-element array are filled, and the rest stay 0.
		     long startT = returnTimeinMillis(customStartime,hour);
		     long endT = returnTimeinMillis(endtime,hour);
		     toreturn[0]=hour;
		     toreturn[1]=startT;
		     toreturn[2]=endT;
		     toreturn[3]=dayofweek;
		     
		 }catch(Exception ex)
		 {
			ex.printStackTrace();
		 }
		 return toreturn;
	}

	public static long[] returnStartTimeForMonth(int week,int month,int year)
	{
		long[] toreturn = new long[2];
		try
		{
			Calendar cldr1 = Calendar.getInstance();
			 long endtime = System.currentTimeMillis();
			 Date eTime = new Date(endtime);

			 cldr1.set(Calendar.WEEK_OF_MONTH, week); // Set the week of the month
			 cldr1.set(Calendar.MONTH, month); //Jan - 0, Feb - 1, Mar - 2 and so on...
			 // DAY_OF_WEEK 0 is below SUNDAY (1). The calendar is lenient by default, so it rolls
			 // back to the previous Saturday rather than throwing.
			 cldr1.set(Calendar.DAY_OF_WEEK, 0); //Sun - 1, Mon - 2, Tue - 3 and so on...

			 cldr1.set(Calendar.YEAR, year); // Set the Year

			 cldr1.set(Calendar.HOUR_OF_DAY, 0);
			 cldr1.set(Calendar.SECOND, 7);
			 cldr1.set(Calendar.MILLISECOND, 0);
			 cldr1.set(Calendar.MINUTE, 0);

			 long toreturn1 = cldr1.getTime().getTime();
			 toreturn[0]= toreturn1;

			 // The second value is exactly 7*24 hours later, so a DST change inside that week
			 // moves the local end time by an hour.
			 long toreturn2 = toreturn1+(7*24*60*60*1000);
			 toreturn[1]= toreturn2;

		 }catch(Exception ex)
		 {
			ex.printStackTrace();
		 }
		 return toreturn;
	}

	     
    public static long returnTimeinMillis(long time,int hour)
    {
       long toReturn=0;
       try
       {
          Date endTimeAsDate = new Date(time);
          Calendar cldr1 = Calendar.getInstance();
          cldr1.setTime(endTimeAsDate);
          cldr1.set(Calendar.HOUR_OF_DAY,hour);
          cldr1.set(Calendar.SECOND,7);
          cldr1.set(Calendar.MILLISECOND,0);
          cldr1.set(Calendar.MINUTE,10);
          // The minute is fixed at 10, the second at 7 and the millisecond at 0, in the default
          // time zone. The date part of the input is kept.
          toReturn = cldr1.getTime().getTime();

       }catch(Exception ex)
       {
         ex.printStackTrace();
       }
       return toReturn;
    }


   
    public static long newCustomStartTime(long sttime,long endtime,int daytocompare,int hour)
    {
       long toReturn=0;
       Calendar cal = new GregorianCalendar();
       Calendar cal1 = new GregorianCalendar();
       try
       {
          Date sTime = new Date(sttime);

          /*
           * Extracting day of week from start time as *sttime*
           */
          cal.setTime(sTime);
          int startdayofweek = cal.get(Calendar.DAY_OF_WEEK);
          
          long s1=sttime;
          // Start is moved forward to the requested weekday when that weekday is later in the
          // week. Otherwise it is counted back from endtime. Day differences use int arithmetic,
          // which stays within range for up to 6 days.
          if(startdayofweek!=daytocompare)
          {
             int d1 = 1;
             if(startdayofweek<daytocompare)
             {
               d1 = daytocompare-startdayofweek;
               s1=sttime + (d1*24*60*60*1000);
             }
             else if(startdayofweek>daytocompare)
             {
               d1 = startdayofweek - daytocompare;
               s1=endtime -(d1*24*60*60*1000);
             }
          }
          toReturn = returnTimeinMillis(s1, hour);
       
          Date oldstime = new Date(toReturn);
          
          /*
           * Extracting day of week from end time as *endtime*
           */
          Date eTime=  new Date(endtime);
          cal1.setTime(eTime);
          int day = cal1.get(Calendar.DAY_OF_WEEK);
            
       }catch(Exception ex)
       {
          ex.printStackTrace();
       }
       return toReturn;
    }
    
   

}
