package com.adventnet.appmanager.server.framework.datacollection;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Properties;
import java.util.Vector;

// Builds the maintenance downtime query for the database in use, runs it and sorts the results;
// also counts unmanaged nodes and checks whether more monitors may be added.
public class DataCollectionControllerUtil {
	
	/**
	 * Returns one Properties per matching maintenance task from the one-time, weekly, daily and
	 * monthly schedules, sorted by TASKID. searchQ is matched anywhere in TASKNAME.
	 */
	public static ArrayList getDowntimeList(String searchQ,Vector<String> taskIds){
		
		String checkquery = "";
		String checkqueryMonthly = "";
		String delegated_check = " ";
		// A null taskIds leaves delegated_check as a single space, so every task is listed. A
		// non-null vector limits every branch, including the monthly query, to those task ids.
		if(taskIds != null){
			String sanitizedTaskIds = null;
			if(taskIds.size() > 0){
				// taskIds.toString() gives text such as "[4, 7]", and the substring drops the
				// brackets to leave "4, 7". That text is what AMSecurityUtil.getLongArrayasString
				// receives.
				sanitizedTaskIds = AMSecurityUtil.getLongArrayasString(taskIds.toString().substring(1, taskIds.toString().length()-1));
			}
			// This covers both an empty vector and a null result. With "-1" the IN list is never
			// empty, so the SQL stays valid and an empty delegation matches only a task with
			// TASKID -1.
			if(sanitizedTaskIds == null){
				sanitizedTaskIds = "-1";
			}
			delegated_check = " AND AM_MAINTENANCECONFIG.TASKID IN ("+sanitizedTaskIds+") ";
		}
		if(DBQueryUtil.isMssql()){
			// On SQL Server, TASKDESCRIPTION is cast to VARCHAR(100) in every branch so the
			// columns match across the UNION. Longer descriptions are cut to 100 characters.
			checkquery = "(SELECT AM_MAINTENANCECONFIG.TASKID,CAST(AM_MAINTENANCECONFIG.TASKDESCRIPTION AS VARCHAR(100)) AS TASKDESCRIPTION,AM_MAINTENANCECONFIG.DATACOLLECTION,AM_MAINTENANCECONFIG.TIMEZONE,AM_MAINTENANCECONFIG.TASKNAME,'Only Once' as TYPE,"
					+"CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1'  THEN 'Enabled' ELSE 'Disabled'  END as STATUS,"
					+" cast(DATEPART(day,STARTTIME) as char)+' '+cast(DATENAME(month,STARTTIME) as varchar)+' '+cast(DATEPART(year, STARTTIME) as varchar)+','+cast(DATENAME (dw,STARTTIME) as varchar)+' '+SUBSTRING(CONVERT(VARCHAR,STARTTIME,108),1,5) as STARTTIME,(cast(DATEPART(day,ENDTIME)as varchar)+' '+cast(DATENAME (month,ENDTIME)as varchar)+' '+ cast(DATEPART(year, ENDTIME)as varchar)+','+cast(DATENAME (dw,ENDTIME) as varchar)"
					+"+' '+SUBSTRING(CONVERT(VARCHAR,ENDTIME,108),1,5)) as ENDTIME, null as EFFECTFROMTIME "
					+" FROM  AM_MAINTENANCECONFIG,AM_CUSTOMMAINTENANCE WHERE\t AM_CUSTOMMAINTENANCE.TASKID  = AM_MAINTENANCECONFIG.TASKID  and TASKNAME like ?"+delegated_check+" ) "
			+" union (select AM_MAINTENANCECONFIG.TASKID,CAST(AM_MAINTENANCECONFIG.TASKDESCRIPTION AS VARCHAR(100)) AS TASKDESCRIPTION,AM_MAINTENANCECONFIG.DATACOLLECTION ,AM_MAINTENANCECONFIG.TIMEZONE,AM_MAINTENANCECONFIG.TASKNAME, 'Weekly' as TYPE,"
			+"CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1'  THEN 'Enabled' ELSE 'Disabled'  END as STATUS, AM_WEEKLYMAINTENANCE.STARTDAY+' '+SUBSTRING(CONVERT(VARCHAR,STARTTIME,108),1,5) as STARTTIME,AM_WEEKLYMAINTENANCE.ENDDAY+' '+SUBSTRING(CONVERT(VARCHAR,ENDTIME,108),1,5) as ENDTIME, null as EFFECTFROMTIME from AM_MAINTENANCECONFIG,"
			+" AM_WEEKLYMAINTENANCE where AM_WEEKLYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and TASKNAME like ?"+delegated_check+" )"
			+" union (select AM_MAINTENANCECONFIG.TASKID,CAST(AM_MAINTENANCECONFIG.TASKDESCRIPTION AS VARCHAR(100)) AS TASKDESCRIPTION,AM_MAINTENANCECONFIG.DATACOLLECTION,AM_MAINTENANCECONFIG.TIMEZONE, AM_MAINTENANCECONFIG.TASKNAME, 'Daily' as TYPE,"
			+" CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1'  THEN 'Enabled' ELSE 'Disabled'  END as STATUS,SUBSTRING(CONVERT(VARCHAR,STARTTIME,108),1,5) as STARTTIME,SUBSTRING(CONVERT(VARCHAR,ENDTIME,108),1,5)  as ENDTIME, SUBSTRING(CONVERT(VARCHAR,EFFECTFROMTIME,120),1,16) as EFFECTFROMTIME  from AM_MAINTENANCECONFIG, AM_DAILYMAINTENANCE "
			+" where AM_DAILYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and TASKNAME like ?"+delegated_check+")";
			
			// CONVERT style 108 gives "hh:mi:ss", and SUBSTRING 1..5 keeps "hh:mi", e.g.
			// "09:30:00" becomes "09:30". Style 120 gives "yyyy-mm-dd hh:mi:ss", and 1..16 keeps
			// "yyyy-mm-dd hh:mi".
			checkqueryMonthly="select AM_MONTHLYMAINTENANCE.TASKID,CAST(AM_MAINTENANCECONFIG.TASKDESCRIPTION AS VARCHAR(100)) AS TASKDESCRIPTION,AM_MAINTENANCECONFIG.DATACOLLECTION,TASKNAME,"
					+"CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1'  THEN 'Enabled' ELSE 'Disabled'  "
		            +"END as STATUS,'Monthly' as TYPE,TIMEZONE,DATEWISE,FREQUENCY,SCHEDULEDMONTHS,LAST,STARTSON,STARTDAY,SUBSTRING(CONVERT(VARCHAR,AMW.STARTTIME,108),1,5) "
		            +"as WEEKWISESTARTTIME,ENDAFTER,SUBSTRING(CONVERT(VARCHAR,AMW.ENDTIME,108),1,5) as WEEKWISEENDTIME,SUBSTRING(CONVERT(VARCHAR,AMD.STARTTIME,108),1,5) "
		            +"as DATEWISESTARTTIME,SUBSTRING(CONVERT(VARCHAR,AMD.ENDTIME,108),1,5) "
		            +"as DATEWISEENDTIME,AMD.STARTDATE,AMD.ENDDATE,SUBSTRING(CONVERT(VARCHAR,EFFECTFROMTIME,120),1,16) "
		            +"as EFFECTFROMTIME from AM_MAINTENANCECONFIG,AM_MONTHLYMAINTENANCE left join AM_MONTHLYMAINTENANCE_WEEKWISE AMW on AMW.TASKID=AM_MONTHLYMAINTENANCE.TASKID "
		            +"left join  AM_MONTHLYMAINTENANCE_DATEWISE AMD on AMD.TASKID=AM_MONTHLYMAINTENANCE.TASKID where AM_MONTHLYMAINTENANCE.taskid=AM_MAINTENANCECONFIG.TASKID "
		            + "and AM_MAINTENANCECONFIG.TYPE='4' and TASKNAME like ? "+delegated_check;
			
			
		}else if(DBQueryUtil.isPgsql()){
			// The left joins below mean a monthly task with no week-wise or date-wise row still
			// appears, with nulls in those columns. TYPE='4' restricts that query to monthly
			// configs.
			checkquery = "(select AM_MAINTENANCECONFIG.TASKID as TASKID,AM_MAINTENANCECONFIG.TASKDESCRIPTION,AM_MAINTENANCECONFIG.DATACOLLECTION,AM_MAINTENANCECONFIG.TIMEZONE as TIMEZONE, AM_MAINTENANCECONFIG.TASKNAME,'Only Once' as TYPE, CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1'  THEN 'Enabled' ELSE 'Disabled'  END as STATUS, to_char(AM_CUSTOMMAINTENANCE.STARTTIME, 'dd Month YYYY, Day HH24:MI') as STARTTIME, to_char(AM_CUSTOMMAINTENANCE.ENDTIME, 'dd Month YYYY, Day HH24:MI') as ENDTIME, null as EFFECTFROMTIME from AM_MAINTENANCECONFIG, AM_CUSTOMMAINTENANCE where AM_CUSTOMMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and TASKNAME like ?"+delegated_check+") "
			+"union (select AM_MAINTENANCECONFIG.TASKID as TASKID,AM_MAINTENANCECONFIG.TASKDESCRIPTION,AM_MAINTENANCECONFIG.DATACOLLECTION,AM_MAINTENANCECONFIG.TIMEZONE as TIMEZONE, AM_MAINTENANCECONFIG.TASKNAME, 'Weekly' as TYPE, CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1'  THEN 'Enabled' ELSE 'Disabled'  END as STATUS, (AM_WEEKLYMAINTENANCE.STARTDAY || ' ' || to_char(AM_WEEKLYMAINTENANCE.STARTTIME,'HH24:MI')) as STARTTIME, (AM_WEEKLYMAINTENANCE.ENDDAY || ' ' || to_char(AM_WEEKLYMAINTENANCE.ENDTIME,'HH24:MI')) as ENDTIME, null as EFFECTFROMTIME from AM_MAINTENANCECONFIG, AM_WEEKLYMAINTENANCE where AM_WEEKLYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and TASKNAME like ?"+delegated_check+") "
			+"union (select AM_MAINTENANCECONFIG.TASKID as TASKID,AM_MAINTENANCECONFIG.TASKDESCRIPTION,AM_MAINTENANCECONFIG.DATACOLLECTION,AM_MAINTENANCECONFIG.TIMEZONE as TIMEZONE, AM_MAINTENANCECONFIG.TASKNAME, 'Daily' as TYPE, CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1'  THEN 'Enabled' ELSE 'Disabled'  END as STATUS, to_char(AM_DAILYMAINTENANCE.STARTTIME,'HH24:MI') as STARTTIME, to_char(AM_DAILYMAINTENANCE.ENDTIME,'HH24:MI') as ENDTIME, to_char(EFFECTFROMTIME, 'yyyy-mm-dd HH24:MI') as EFFECTFROMTIME from AM_MAINTENANCECONFIG, AM_DAILYMAINTENANCE  where AM_DAILYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID and TASKNAME like ?"+delegated_check+") order by TASKID";	
			checkqueryMonthly="select AM_MONTHLYMAINTENANCE.TASKID,AM_MAINTENANCECONFIG.TASKDESCRIPTION,TASKNAME,AM_MAINTENANCECONFIG.DATACOLLECTION,CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1'  THEN 'Enabled' ELSE 'Disabled'  END as STATUS,'Monthly' as TYPE,TIMEZONE,DATEWISE,FREQUENCY,SCHEDULEDMONTHS,LAST,STARTSON,STARTDAY,to_char(AMW.STARTTIME,'HH24:MI') "
		            +"as WEEKWISESTARTTIME,ENDAFTER,to_char(AMW.ENDTIME,'HH24:MI') as WEEKWISEENDTIME,to_char(AMD.STARTTIME,'HH24:MI') "
		            +"as DATEWISESTARTTIME,to_char(AMD.ENDTIME,'HH24:MI') "
		            +"as DATEWISEENDTIME,AMD.STARTDATE,AMD.ENDDATE,to_char(EFFECTFROMTIME,'yyyy-mm-dd HH24:MI') "
		            +"as EFFECTFROMTIME from AM_MAINTENANCECONFIG,AM_MONTHLYMAINTENANCE left join AM_MONTHLYMAINTENANCE_WEEKWISE AMW on AMW.TASKID=AM_MONTHLYMAINTENANCE.TASKID "
		            +"left join  AM_MONTHLYMAINTENANCE_DATEWISE AMD on AMD.TASKID=AM_MONTHLYMAINTENANCE.TASKID where AM_MONTHLYMAINTENANCE.taskid=AM_MAINTENANCECONFIG.TASKID "
		            + "and AM_MAINTENANCECONFIG.TYPE='4' and TASKNAME like ? "+delegated_check;
		}
		else{
			checkquery="(select AM_MAINTENANCECONFIG.TASKID as TASKID,AM_MAINTENANCECONFIG.TASKDESCRIPTION,AM_MAINTENANCECONFIG.DATACOLLECTION,AM_MAINTENANCECONFIG.TIMEZONE as TIMEZONE,AM_MAINTENANCECONFIG.TASKNAME,'Only Once' as TYPE, "
					+"IF(AM_MAINTENANCECONFIG.STATUS='1','Enabled','Disabled')  as STATUS, DATE_FORMAT(AM_CUSTOMMAINTENANCE.STARTTIME, '%d %M %Y,%W %H:%i') as STARTTIME, DATE_FORMAT(AM_CUSTOMMAINTENANCE.ENDTIME, '%d %M %Y, %W %H:%i') as ENDTIME, null as EFFECTFROMTIME from AM_MAINTENANCECONFIG, AM_CUSTOMMAINTENANCE "
					+"where AM_CUSTOMMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and TASKNAME like ?"+delegated_check+") "
			+"union (select AM_MAINTENANCECONFIG.TASKID as TASKID,AM_MAINTENANCECONFIG.TASKDESCRIPTION,AM_MAINTENANCECONFIG.DATACOLLECTION,AM_MAINTENANCECONFIG.TIMEZONE as TIMEZONE, AM_MAINTENANCECONFIG.TASKNAME, 'Weekly' as TYPE, "
			+"IF(AM_MAINTENANCECONFIG.STATUS='1','Enabled','Disabled') as STATUS, CONCAT(AM_WEEKLYMAINTENANCE.STARTDAY,' ',TIME_FORMAT(AM_WEEKLYMAINTENANCE.STARTTIME,' %H:%i')) as STARTTIME, "
			+"CONCAT(AM_WEEKLYMAINTENANCE.ENDDAY,' ',TIME_FORMAT(AM_WEEKLYMAINTENANCE.ENDTIME,' %H:%i')) as ENDTIME, null as EFFECTFROMTIME from AM_MAINTENANCECONFIG, "
			+"AM_WEEKLYMAINTENANCE where AM_WEEKLYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and TASKNAME like ?"+delegated_check+") "
			+"union (select AM_MAINTENANCECONFIG.TASKID as TASKID,AM_MAINTENANCECONFIG.TASKDESCRIPTION,AM_MAINTENANCECONFIG.DATACOLLECTION,AM_MAINTENANCECONFIG.TIMEZONE as TIMEZONE, AM_MAINTENANCECONFIG.TASKNAME, 'Daily' as TYPE, "
			+"IF(AM_MAINTENANCECONFIG.STATUS='1','Enabled','Disabled') as STATUS, TIME_FORMAT(AM_DAILYMAINTENANCE.STARTTIME,' %H:%i') as STARTTIME, TIME_FORMAT(AM_DAILYMAINTENANCE.ENDTIME,' %H:%i') as ENDTIME, "
			+"DATE_FORMAT(EFFECTFROMTIME,'%d-%m-%Y %H:%i') as EFFECTFROMTIME from AM_MAINTENANCECONFIG, AM_DAILYMAINTENANCE  where AM_DAILYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID "
			+"and TASKNAME like ?"+delegated_check+") order by TASKID";
			checkqueryMonthly="select AM_MONTHLYMAINTENANCE.TASKID,AM_MAINTENANCECONFIG.TASKDESCRIPTION,AM_MAINTENANCECONFIG.DATACOLLECTION,TASKNAME,CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1'  THEN 'Enabled' ELSE 'Disabled'  END as STATUS,'Monthly' as TYPE,TIMEZONE,DATEWISE,FREQUENCY,SCHEDULEDMONTHS,LAST,STARTSON,STARTDAY,TIME_FORMAT(AMW.STARTTIME,'%H:%i') "
					+"as WEEKWISESTARTTIME,ENDAFTER,TIME_FORMAT(AMW.ENDTIME,'%H:%i') as WEEKWISEENDTIME,TIME_FORMAT(AMD.STARTTIME,'%H:%i') "
					+"as DATEWISESTARTTIME,TIME_FORMAT(AMD.ENDTIME,'%H:%i') "
					+"as DATEWISEENDTIME,AMD.STARTDATE,AMD.ENDDATE,DATE_FORMAT(EFFECTFROMTIME,'%d-%m-%Y %H:%i') "
					+"as EFFECTFROMTIME from AM_MAINTENANCECONFIG,AM_MONTHLYMAINTENANCE left join AM_MONTHLYMAINTENANCE_WEEKWISE AMW on AMW.TASKID=AM_MONTHLYMAINTENANCE.TASKID "
					+"left join  AM_MONTHLYMAINTENANCE_DATEWISE AMD on AMD.TASKID=AM_MONTHLYMAINTENANCE.TASKID where AM_MONTHLYMAINTENANCE.taskid=AM_MAINTENANCECONFIG.TASKID "
					+ "and AM_MAINTENANCECONFIG.TYPE='4' and TASKNAME like ? "+delegated_check;
		}
		ArrayList list = new ArrayList();
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;

		
		try
		{
			ps = AMConnectionPool.getPreparedStatement(checkquery);
			// There is one LIKE placeholder per UNION branch, filled in branch order. Adding or
			// removing a branch means changing these calls. The search text is not escaped, so '%'
			// or '_' in it act as wildcards, and a null searchQ becomes "%null%".
			ps.setString(1, "%"+searchQ+"%");
			ps.setString(2, "%"+searchQ+"%");
			ps.setString(3, "%"+searchQ+"%");
			ps1 = AMConnectionPool.getPreparedStatement(checkqueryMonthly);
			// The monthly query returns different columns from the UNION, so it runs separately.
			// It has a single placeholder.
			ps1.setString(1, "%"+searchQ+"%");
			list = DBUtil.getPropertiesList(ps);
			ArrayList monthlyWise = DBUtil.getPropertiesList(ps1);
			list.addAll(monthlyWise);
			// The two result lists are merged, so only this sort gives a single TASKID order. The
			// MSSQL UNION has no ORDER BY of its own.
			Collections.sort(list, new Comparator()
			{
				/** Orders the result rows by ascending TASKID. */
				@Override
				public int compare( Object o1, Object o2 )
			   {
				   Properties p1 = (Properties)o1;
			     Properties p2 = (Properties)o2;
			     // Every TASKID must parse as an int. Otherwise the exception reaches the catch
			     // below, and the list comes back in whatever order it had reached.
			     return Integer.parseInt(p1.getProperty("TASKID")) - Integer.parseInt(p2.getProperty("TASKID"));
			
			   }
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// On any failure the rows collected so far are returned, possibly none. The caller
			// never sees the exception.
			return list;
		}
		finally{
			AMConnectionPool.closePreparedStatement(ps);
			AMConnectionPool.closePreparedStatement(ps1);
			}
		return list;	
	}	
	
	/**
	 * Same search with no task-id restriction.
	 */
	public static ArrayList getDowntimeList(String searchQ){
		return getDowntimeList(searchQ, null);
	}
	
	/**
	 * suppresstype 0 or 1 adds a SUPPRESSTYPE filter, and any other value counts regardless of it.
	 * With withNativeid false, native monitor ids are excluded from the count. Returns 0 if the
	 * query fails or yields no row.
	 */
	public static int getUnmanagedCount(int suppresstype, boolean withNativeid) {
		StringBuilder query = new StringBuilder();
		int count = 0;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			query.append("select count(mo.RESOURCEID) as COUNT from AM_UnManagedNodes umo,AM_ManagedObject mo where mo.TYPE in "+Constants.resourceTypes+" and mo.RESOURCEID=umo.resid and mo.RESOURCEID NOT IN ("+Constants.getEUMChildString()+") and mo.TYPE NOT IN ('APM-Insight-Application', 'WebpageDefacementMonitor')");
			if(suppresstype == 0 || suppresstype == 1){
				query.append(" and SUPPRESSTYPE = "+suppresstype);
			}
			if(!withNativeid){
				ArrayList nativeIdArr = new ArrayList();
			        nativeIdArr.addAll(Constants.getNative_ids());
			        // On the admin server, native ids are also taken from every AM_GLOBALCONFIG
			        // value whose name starts with the given prefix. If that lookup fails, it is
			        // logged and only the local ids are excluded.
			        if(EnterpriseUtil.isAdminServer()){
			            ResultSet rs1 = null;
			            try{
			                String query1 = "select VALUE as NativeId from AM_GLOBALCONFIG where name like 'am.diagnostics.mas.ids.nativemonitors%'";
			                rs1 = AMConnectionPool.executeQueryStmt(query1);
			                while(rs1.next()){
			                    nativeIdArr.addAll(EnterpriseUtil.convertStringToList(rs1.getString("NativeId")));
			                }
			        }catch(Exception e){
			            e.printStackTrace();
			        }finally {
			                AMConnectionPool.closeResultSet(rs1);
			            }
			        }
				String nativeResids = DBQueryUtil.getConditionLong("mo.RESOURCEID",nativeIdArr);
				// The condition from getConditionLong is turned into an exclusion by text
				// replacement. This depends on it containing exactly "mo.RESOURCEID in"; otherwise
				// the replace does nothing and the filter includes those ids instead.
				nativeResids = nativeResids.replace("mo.RESOURCEID in", "mo.RESOURCEID NOT IN ");
				query.append(" and "+nativeResids);
			}
			
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				count = rs.getInt("COUNT");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return count;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		
		return count;
	}
	
	/**
	 * Returns whether toadd more monitors fit the licence. For example, with 45 monitors and 50
	 * permitted, toadd 5 is allowed and toadd 6 is not.
	 */
	public static boolean isallowed(int toadd){
		try{
			if(PluginUtil.isOPMPlusElBasedLic())
			{
				return true;
			}
			// A value of -1 on either side means no limit, so the addition is allowed.
			if(Constants.getNoofMonitors_withoutnatives() == -1) return true;
			else if(FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted() == -1) return true;
			else if((Constants.getNoofMonitors_withoutnatives()+toadd) <= FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted()) {
				return true;
			}
			else return false;
		}
		catch(Exception e){
			// Any failure while checking the limit permits the addition.
			return true;
		}
	}
}
