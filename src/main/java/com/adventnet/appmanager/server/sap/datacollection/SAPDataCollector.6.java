package com.adventnet.appmanager.server.sap.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

/**
 * Collects SAP data for one monitored resource and stores it per RESOURCEID. Each table is
 * refreshed by deleting that resource's rows and then inserting the new ones.
 */
public class SAPDataCollector implements ApplnDataCollectionInf{	
	boolean debug = false;
	String displayName = "";
	String resType = "";
	/**
	 * Read once, when the instance is created. "2" and "3" pick the per-tab spool query and any
	 * other value uses the template query. If the value is null, getSpoolInfo fails in its catch
	 * and returns null.
	 */
	public String newDC = DBUtil.getGlobalConfigValue("am.sap.new.dc.enable");
	
	
	
	
	/**
	 * Returns the spool metrics of one host as upper-case property keys, or null if the host is
	 * not in the result or any step throws. A missing metric is stored as the string "null" by
	 * String.valueOf.
	 */
	private Properties getSpoolInfo( CCMSQueryHandlerInf handler, String hostname)
	{
		try
		{
			String[] spoolinfo = {"Utilisation","NumberOfWpSPO","ErrorsInWpSPO","ErrorFreqInWpSPO","EndedWpSPO","QueueLength","ServiceQueue","ServiceQueuePriv","ServiceQueuePages","DeviceCacheUsed","DeviceCacheFixed","HostspoolListUsed","UsedNumbers"};
			HashMap spoolMap = null;
			if(newDC.equals("2")){
				spoolMap = handler.getPerfValuePerTab("SpoolTab","Cache", spoolinfo);
				spoolMap.put("UsedNumbers", handler.getValueforMteElement("UsedNumbers","SpoolNumbers","Spool"));
			}else if(newDC.equals("3")){				
				spoolMap = handler.getPerfValuePerTab("SpoolTab","SpoolService", spoolinfo);
				spoolMap.put("UsedNumbers", handler.getValueforMteElement("UsedNumbers","SpoolNumbers","Spool"));
			}else{
			    spoolMap = handler.getPerfValue("SAP CCMS Monitor Templates", "Spool System", spoolinfo);
			}
			// A null here means the host was not found, so no partial properties are returned.
			HashMap hostdata = getHostData(spoolMap,hostname,spoolinfo);
			if(hostdata == null){
				return null;
			}
			HashMap spdata = (HashMap)hostdata.get("SpoolService");

			Properties p = new Properties();
			p.setProperty("UTILIZATION",String.valueOf(spdata.get("Utilisation")));
			p.setProperty("NUMBEROFWPSPO",String.valueOf(spdata.get("NumberOfWpSPO")));
			p.setProperty("ERRORSINWPSPO",String.valueOf(spdata.get("ErrorsInWpSPO")));
			p.setProperty("ENDEDWPSPO",String.valueOf(spdata.get("EndedWpSPO")));
			p.setProperty("QUEUELENGTH",String.valueOf(spdata.get("QueueLength")));
			p.setProperty("SERVICEQUEUE",String.valueOf(spdata.get("ServiceQueue")));
			p.setProperty("SERVICEQUEUEPRIV",String.valueOf(spdata.get("ServiceQueuePriv")));
			p.setProperty("SERVICEQUEUEPAGES",String.valueOf(spdata.get("ServiceQueuePages")));
			p.setProperty("DEVICECACHEUSED",String.valueOf(spdata.get("DeviceCacheUsed")));
			p.setProperty("DEVICECACHEFIXED",String.valueOf(spdata.get("DeviceCacheFixed")));
			p.setProperty("HOSTSPOOLLISTUSED",String.valueOf(spdata.get("HostspoolListUsed")));
			// UsedNumbers is read from the top-level map, not from the per-host SpoolService map.
			p.setProperty("USEDNUMBERS",String.valueOf(spoolMap.get("UsedNumbers")));
			
			return p;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			AMLog.logERPDC("SAPDataCollector :: getSpoolInfo() :: hostname: "+hostname+" :: Error occured in Spool insertion :: ErrorMessage: "+ e.getMessage());
		}
		return null;	
	}
	
	/**
	 * Replaces all work-process rows of the resource with the current list. A null list leaves the
	 * old rows in place.
	 */
	private void handleWorkProcessInfo(CCMSQueryHandlerInf handler, int resid, String hostname, long coltime)
	{
		ArrayList workProcesses = handler.getWorkProcessesInfo();	
		if(workProcesses == null)
		{
			return;
		}
		handler.classifyWPForTypes(workProcesses);
		if(debug)
		{
			AMLog.logERPDC("SAPDataCollector :: handleWorkProcessInfo() :: RESOURCEID:  "+resid+" Total alerts = "+workProcesses.size());
		}

		try
		{
			// A failed delete is only printed, so the insert still runs and old rows may stay next
			// to the new ones.
			AMConnectionPool.executeUpdateStmt("delete from AM_SAP_WorkProcessInfo where RESOURCEID="+resid);	
		}
		catch(SQLException e){
			e.printStackTrace();
		}
		
		PreparedStatement ps = null;
		try
		{
			ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_SAP_WorkProcessInfo (RESOURCEID,SERVERNAME,IDNO,TYPE,PID,STATUS,REASON,SEM,START,ERROR,CPU,TIME,USER_COL,REPORT,ACTION,TABLE_COL,COLLECTIONTIME) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			
			for(int i=0,size = workProcesses.size(); i<size; i++)
			{
				HashMap workProcess = (HashMap)workProcesses.get(i);
				String serverName = (String)workProcess.get("ServerName");
				String no = (String)workProcess.get("No");
				int type_id = Integer.parseInt((String)workProcess.get("Type_ID"));
				String type = (String)workProcess.get("Type");
				int pid = Integer.parseInt((String)workProcess.get("PID"));
				String status = workProcess.get("STATUS")!=null?(String)workProcess.get("STATUS"):"";
				String reason = workProcess.get("REASON")!=null?(String)workProcess.get("REASON"):"";
				// Empty or missing SEM, ERROR and TIME become 0. ERROR also becomes 0 when it is
				// "**".
				int sem = (workProcess.get("SEM") != null && ((String)workProcess.get("SEM")).length() > 0)?Integer.parseInt((String)workProcess.get("SEM")):0;
				String start = workProcess.get("START")!=null?(String)workProcess.get("START"):"";
				int error = (workProcess.get("ERROR") != null && ((String)workProcess.get("ERROR")).length() > 0 && !(((String)workProcess.get("ERROR")).equals("**")))?Integer.parseInt((String)workProcess.get("ERROR")):0;
				// A value that still fails to parse throws and skips the whole batch, after the
				// old rows were already deleted.
				int time = (workProcess.get("TIME") != null && ((String)workProcess.get("TIME")).length() > 0)?Integer.parseInt(((String)workProcess.get("TIME")).trim()):0;
				String user = workProcess.get("USER")!=null?(String)workProcess.get("USER"):"";
				String report = workProcess.get("REPORT")!=null?(String)workProcess.get("REPORT"):"";
				String action = workProcess.get("ACTION")!=null?(String)workProcess.get("ACTION"):"";
				String tab = workProcess.get("TABLE")!=null?(String)workProcess.get("TABLE"):"";
				
				ps.setInt(1,resid);
				ps.setString(2,serverName);
				ps.setString(3,no);
				ps.setString(4,type);
				ps.setInt(5,pid);
				ps.setString(6,status);
				ps.setString(7,reason);
				ps.setInt(8,sem);
				ps.setString(9,start);
				ps.setInt(10,error);
				if(((String)workProcess.get("CPU")).length() > 0)
					ps.setInt(11,Integer.parseInt((String)workProcess.get("CPU")));
				else
					ps.setInt(11,0);
				ps.setInt(12,time);
				ps.setString(13,user);
				ps.setString(14,report);
				ps.setString(15,action);
				ps.setString(16,tab);
				ps.setLong(17,coltime);				
				ps.addBatch();	
			}
			long l = System.currentTimeMillis();
			// An empty list runs no batch, so the table stays empty after the delete.
			if(workProcesses.size() > 0){			
				AMConnectionPool.executeBatch(ps);
				AMLog.logERPDC("SAPDataCollector :: handleWorkProcessInfo() :: RESOURCEID:  "+resid+" :: "+workProcesses.size()+" workProcesses from "+hostname+" inserted after "+(System.currentTimeMillis()-l)+" ms");
			}
		}
		catch (Exception e)
		{
			AMLog.logERPDC("SAPDataCollector :: handleWorkProcessInfo() :: RESOURCEID:  "+resid+" :: Error occured in Workprocesses insertion :: ErrorMessage: "+ e.getMessage());
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	/**
	 * Replaces the stored alerts of the resource with the current alerts that belong to this host.
	 * It then stores the per-type counts and applies the thresholds.
	 */
	private void handleAlerts(CCMSQueryHandlerInf handler, int resid, String hostname, long coltime,String alarmFilter)
	{
		ArrayList alerts = getAlerts(handler, alarmFilter);
		if(alerts == null)
		{
			return;
		}
		AMLog.logERPInfoDC("SAPDataCollector :: handleAlerts() :: RESOURCEID: "+resid+" :: Total alerts = "+alerts.size());

		// 在删除旧数据前获取之前的告警ID集合，用于判断新告警
		HashSet<String> previousAlarmIds = new HashSet<String>();
		PreparedStatement prevPs = null;
		ResultSet prevRs = null;
		try
		{
			prevPs = AMConnectionPool.getPreparedStatement("select ALUNIQNUM,ALINDEX from AM_SAP_Alerts where resourceid=?");
			prevPs.setInt(1, resid);
			prevRs = prevPs.executeQuery();
			while(prevRs.next())
			{
				previousAlarmIds.add(prevRs.getString("ALUNIQNUM") + "_" + prevRs.getString("ALINDEX"));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.logERPDC("SAPDataCollector :: handleAlerts() :: RESOURCEID: "+resid+" :: Error fetching previous alarm IDs :: "+ e.getMessage());
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(prevRs, prevPs);
		}

		try
		{
			AMConnectionPool.executeUpdateStmt("delete from AM_SAP_Alerts where resourceid="+resid);	
		}
		catch(SQLException e){
			e.printStackTrace();
		}
		
		PreparedStatement ps = null;
		try
		{
			ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_SAP_Alerts (RESOURCEID,ALSYSID,MSEGNAME,ALUNIQNUM,ALINDEX,ALERTDATE,ALERTTIME,DUMMYALIGN,SHORTNAME,OBJECTNAME,ALSTATUS,COLOUR,SEVERITY,MSG,COLLECTIONTIME,ID) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			// Loops over a copy so that removing from alerts does not shift the indexes being
			// walked.
			ArrayList alertsCopy = ((ArrayList)alerts.clone());
			for(int i=0,size = alertsCopy.size(); i<size; i++)
			{
				HashMap alert = (HashMap)alertsCopy.get(i);
				Calendar d_cal = new GregorianCalendar();
				Calendar t_cal = new GregorianCalendar();
				long d = ((Date)alert.get("ALERTDATE")).getTime();
				long t = ((Date)alert.get("ALERTTIME")).getTime();
				d_cal.setTimeInMillis(d);
				t_cal.setTimeInMillis(t);
				d_cal.set(Calendar.HOUR_OF_DAY,t_cal.get(Calendar.HOUR_OF_DAY));
				d_cal.set(Calendar.MINUTE,t_cal.get(Calendar.MINUTE));
				
				// MSEGNAME needs at least three parts split by "_". Otherwise the index throws and
				// no alert is inserted, although the old rows are already deleted.
				String[] hostnamefromcontext = alert.get("MSEGNAME").toString().split("_");
				// An alert is kept if part 2 equals the hostname, is contained in it, or equals
				// its canonical name, address or host name. Each check that runs may need a name
				// lookup.
				if(!hostnamefromcontext[2].equalsIgnoreCase(hostname) && (hostname.toUpperCase().indexOf(hostnamefromcontext[2].toUpperCase()) == -1) && !hostnamefromcontext[2].equalsIgnoreCase(InetAddress.getByName(hostname).getCanonicalHostName()) && !hostnamefromcontext[2].equalsIgnoreCase(InetAddress.getByName(hostname).getHostAddress()) && !hostnamefromcontext[2].equalsIgnoreCase(InetAddress.getByName(hostname).getHostName())){
					// remove(Object) drops the first element equal to this map.
					alerts.remove(alertsCopy.get(i));
				}			
			}
			for(int i=0,size = alerts.size();i<size;i++)
			{
				HashMap alert = (HashMap)alerts.get(i);
				ps.setInt(1,resid);
				ps.setString(2,(String)alert.get("ALSYSID"));
				ps.setString(3,(String)alert.get("MSEGNAME"));
				ps.setString(4,(String)alert.get("ALUNIQNUM"));
				ps.setString(5,(String)alert.get("ALINDEX"));
				
				ps.setLong(6,((Date)alert.get("ALERTDATE")).getTime());
				ps.setLong(7,((Date)alert.get("ALERTTIME")).getTime());
				ps.setString(8,(String)alert.get("DUMMYALIGN"));
				ps.setString(9,(String)alert.get("SHORTNAME"));
				ps.setString(10,(String)alert.get("OBJECTNAME"));
				ps.setInt(11,Integer.parseInt(alert.get("ALSTATUS").toString()));
				ps.setInt(12,Integer.parseInt(alert.get("VALUE").toString()));
				ps.setInt(13,Integer.parseInt(alert.get("SEVERITY").toString()));
				ps.setString(14,(String)alert.get("MSG"));
				ps.setLong(15,coltime);
				// ID is the 1-based position in the filtered list, for example 1, 2, 3 for three
				// kept alerts.
				ps.setLong(16,(i+1));
				ps.addBatch();	
			}
			long l = System.currentTimeMillis();
			if(alerts.size() > 0){
				ps.executeBatch();
				AMLog.logERPDC("SAPDataCollector :: handleAlerts() :: RESOURCEID: "+resid+" :: "+alerts.size()+" alerts from "+hostname+" inserted after "+(System.currentTimeMillis()-l)+" ms");
			}

			// 调用存储统计信息的方法，传入之前的告警ID集合
			storeAlarmCounts(alerts, resid, coltime, previousAlarmIds);

			AMThresholdApplier apply = new AMThresholdApplier();
			HashMap map = getSeverityAndMessage(alerts , resid , coltime);
			int sev = Integer.parseInt(map.get("severity").toString());
			String message = (String) map.get("message");
			apply.applyThreshold(resid,3799,sev,coltime,message);
			String patternMatchMsg = (String)map.get("stringPatternMsg");
			apply.applyPatternMatcher(resid,8090,patternMatchMsg,coltime,"");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			AMLog.logERPDC("SAPDataCollector :: handleAlerts() :: RESOURCEID:  "+resid+" :: Error occured in Alerts insertion :: ErrorMessage: "+ e.getMessage());
		}
		finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * 统计告警数量，包括总告警数和各种警告类型的数量
	 * @param alerts 告警列表
	 * @param resid 资源ID
	 * @param coltime 采集时间
	 * @param previousAlarmIds 刷新前的告警ID集合
	 */
	private void storeAlarmCounts(ArrayList alerts, int resid, long coltime, HashSet<String> previousAlarmIds)
	{
		PreparedStatement ps = null;
		int totalAlarms = alerts.size();
		int r3syslogCount = 0;
		int updateCount = 0;
		int r3abapCount = 0;
		int otherCount = 0;

		// 新增的告警计数
		int newTotalAlarms = 0;
		int newR3syslogCount = 0;
		int newUpdateCount = 0;
		int newR3abapCount = 0;
		int newOtherCount = 0;

		try
		{
			List<String> r3syslogList = Arrays.asList(SAPUtil.R3SYSLOG);
			List<String> updateList = Arrays.asList(SAPUtil.UPDATE);
			List<String> r3abapList = Arrays.asList(SAPUtil.R3ABAP);

			// 统计各类告警数量
			for(int i = 0, size = alerts.size(); i < size; i++)
			{
				HashMap alert = (HashMap)alerts.get(i);
				String shortname = (String)alert.get("SHORTNAME");
				
				// 判断该告警是否为新告警
				boolean isNewAlarm = !previousAlarmIds.contains(alert.get("ALUNIQNUM") + "_" + alert.get("ALINDEX"));

				if(shortname != null && r3syslogList.contains(shortname))
				{
					r3syslogCount++;
					if(isNewAlarm) newR3syslogCount++;
				}
				else if(shortname != null && updateList.contains(shortname))
				{
					updateCount++;
					if(isNewAlarm) newUpdateCount++;
				}
				else if(shortname != null && r3abapList.contains(shortname))
				{
					r3abapCount++;
					if(isNewAlarm) newR3abapCount++;
				}
				else
				{
					otherCount++;
					if(isNewAlarm) newOtherCount++;
				}
				
				if(isNewAlarm) newTotalAlarms++;
			}

			// 插入统计信息
			ps = AMConnectionPool.getPreparedStatement("insert into AM_SAP_AlertsCount (RESOURCEID,TOTALALARMS,R3SYSLOGCOUNT,UPDATECOUNT,R3ABAPCOUNT,OTHERCOUNT,NEWTOTALALARMS,NEWR3SYSLOGCOUNT,NEWUPDATECOUNT,NEWR3ABAPCOUNT,NEWOTHERCOUNT,COLLECTIONTIME) values (?,?,?,?,?,?,?,?,?,?,?,?)");
			ps.setInt(1, resid);
			ps.setInt(2, totalAlarms);
			ps.setInt(3, r3syslogCount);
			ps.setInt(4, updateCount);
			ps.setInt(5, r3abapCount);
			ps.setInt(6, otherCount);
			ps.setInt(7, newTotalAlarms);
			ps.setInt(8, newR3syslogCount);
			ps.setInt(9, newUpdateCount);
			ps.setInt(10, newR3abapCount);
			ps.setInt(11, newOtherCount);
			ps.setLong(12, coltime);
			AMConnectionPool.executeUpdateStmt(ps);

			AMLog.logERPDC("SAPDataCollector :: storeAlarmCounts() :: RESOURCEID: "+resid+" :: Alarm counts stored - " +
				"Total:" + totalAlarms + ", R3Syslog:" + r3syslogCount + ", Update:" + updateCount +
				", R3Abap:" + r3abapCount + ", Other:" + otherCount +
				", New:" + newTotalAlarms + ", NewR3Syslog:" + newR3syslogCount + ", NewUpdate:" + newUpdateCount +
				", NewR3Abap:" + newR3abapCount + ", NewOther:" + newOtherCount);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.logERPDC("SAPDataCollector :: storeAlarmCounts() :: RESOURCEID: "+resid+" :: Error occurred in storing alarm counts :: ErrorMessage: "+ e.getMessage());
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(ps);
		}

		// 对统计数据进行阈值检查
		AMThresholdApplier apply = new AMThresholdApplier();
		
		// 属性ID与 values 中的统计值按顺序一一对应
		int[] attributeIds = {
			85108,
			85109,
			85110,
			85111,
			85112,
			85113,
			85114,
			85115,
			85116,
			85117
		};
		
		int[] values = {
			totalAlarms,
			r3syslogCount,
			updateCount,
			r3abapCount,
			otherCount,
			newTotalAlarms,
			newR3syslogCount,
			newUpdateCount,
			newR3abapCount,
			newOtherCount
		};
		
		for (int i = 0; i < attributeIds.length; i++) {
			apply.applyThreshold(resid, attributeIds[i], values[i], coltime, displayName, resType);
		}
	}
	
	/**
	 * Entries with "-" go to the short-name/object-name filter and the rest to the short-name
	 * filter. An empty filter fetches nothing and returns an empty list, so handleAlerts still
	 * clears the stored alerts. A null result from the handler also becomes an empty list.
	 */
	private ArrayList getAlerts( CCMSQueryHandlerInf handler, String alarmFilter)
	{
		try
		{	
			String[] alertinfo = null;
			alertinfo = alarmFilter.split(",");
			List<String> shortNameFilter = new ArrayList<String>();
			List<String> shortNameObjNameFilter = new ArrayList<String>();
			for(int i=0;i< alertinfo.length;i++){
				if(alertinfo[i].contains("-")){
					shortNameObjNameFilter.add(alertinfo[i]);
				}else{
					shortNameFilter.add(alertinfo[i]);
				}
			}	
			ArrayList alerts = new ArrayList();
			if(alertinfo.length >0 && !alarmFilter.equals("")){
			 ArrayList fetchedAlerts = handler.getAlerts("SAP CCMS Monitor Templates","Entire System",shortNameFilter,shortNameObjNameFilter);
				if(fetchedAlerts != null){
					alerts = fetchedAlerts;
				}
			}
			return alerts;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.logERPDC("SAPDataCollector :: getAlerts() :: alarmFilter: "+alarmFilter+" :: Error occured in getAlerts :: ErrorMessage: "+ e.getMessage());
		}
		// Null only when an exception was thrown, for example for a null filter. handleAlerts then
		// keeps the stored alerts.
		return null;
	}
}
