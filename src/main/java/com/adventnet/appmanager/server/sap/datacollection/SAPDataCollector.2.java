package com.adventnet.appmanager.server.sap.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Collects SAP readings for one resource, applies threshold checks only to the attributes mapped
 * for it, then stores one row per collection time.
 */
public class SAPDataCollector implements ApplnDataCollectionInf{
	/**
	 * displayName and resType start empty and are passed as they stand to the threshold overloads
	 * that take them.
	 */
	boolean debug = false;
	String displayName = "";
	String resType = "";
	
	/**
	 * Returns null when there is no AM_SAP_Config row or when any step throws. Properties rejects
	 * null values, so a null CLIENT, HOST or POLLINTERVAL ends in that null return.
	 */
	public static Properties getConnProps(int resid){
		ResultSet rs = null;
		
		try {
			Properties conProps = new Properties();
			// The password is decoded in SQL and read back under the alias "pass".
			rs = AMConnectionPool.executeQueryStmt("select HOST"+",CLIENT"+",LANGUAGE"+",SYSTEMNUMBER"+",USERNAME"+","+DBQueryUtil.decode("PASSWORD")+" as pass"+",MONITORSET"+",ROUTERSTRING"+",POLLINTERVAL"+",ALARMFILTER from AM_SAP_Config where resourceid="+resid);
			if(rs.next()){
				conProps.setProperty("client", rs.getString("CLIENT"));
				conProps.setProperty("language", rs.getString("LANGUAGE"));
				conProps.setProperty("systemnumber", rs.getString("SYSTEMNUMBER"));
				conProps.setProperty("username", rs.getString("USERNAME"));
				conProps.setProperty("password", rs.getString("pass"));
				conProps.setProperty("host", rs.getString("HOST"));
				// ALARMFILTER and monitorset become "" when null, so callers get a non-null value
				// for them.
				if(rs.getString("ALARMFILTER")!=null){
					conProps.setProperty("ALARMFILTER", rs.getString("ALARMFILTER"));
				}
				else{
					conProps.setProperty("ALARMFILTER", "");
				}
				if(rs.getString("MONITORSET")!=null){
					conProps.setProperty("monitorset", rs.getString("MONITORSET"));
				}
				else{
					conProps.setProperty("monitorset", "");
				}
				String routerString = rs.getString("ROUTERSTRING");
				// routerString is set only when it is non-empty and not a single space, so callers
				// must handle the key being absent.
				if(routerString != null && !" ".equals(routerString) && !routerString.isEmpty()){
					conProps.setProperty("routerString",rs.getString("ROUTERSTRING"));
				}
				conProps.setProperty("resourceid", String.valueOf(resid));
				conProps.setProperty("pollInterval", rs.getString("POLLINTERVAL"));
			}
			else{
				return null;
			}
			return conProps;
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logERPDC("SAPDataCollector :: getConnProps() :: RESOURCEID: "+resid+" :: Exception while retrieving connection properties :: ErrorMessage: "+e.getMessage());
		}
		finally{
			try {
				AMConnectionPool.closeStatement(rs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * Maps a resource ID (the parent or one of its listed SAP child types) to the attribute IDs
	 * with a threshold mapping. Duplicate rows give duplicate entries. On error the map holds
	 * whatever was read so far, and it may be empty.
	 */
	private HashMap<String , ArrayList<String>> getThresholdAttributeIDs(int resid){
		HashMap<String , ArrayList<String>> toret = new HashMap<String , ArrayList<String>>();
		ResultSet rs = null;
		
		try{
			String query = "select tm.ID,tm.ATTRIBUTE from AM_ATTRIBUTETHRESHOLDMAPPER tm,AM_ATTRIBUTES a where tm.attribute=a.attributeid and a.resourcetype in ('SAP','SAPBuffer','SAP-BGJOB','" +
					"SAP_QOUT_SCHEDULAR','SAP_QIN_SCHEDULAR','SAP_QOUT_DATA','SAP_QIN_DATA','SAP_LOCKS') and (tm.ID in " +
					"(select pcm.childid from AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where pcm.parentid="+resid+" and pcm.childid=mo.resourceid and mo.type IN " +
					"('SAPBuffer','SAP-BGJOB','SAP_QOUT_SCHEDULAR','SAP_QIN_SCHEDULAR','SAP_QOUT_DATA','SAP_QIN_DATA','SAP_LOCKS')) OR tm.ID ="+resid+" )";
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				String id = rs.getString("ID");
				String atr = rs.getString("ATTRIBUTE");
				ArrayList<String> attrs = new ArrayList<String>();
				if(toret.containsKey(id)){
					attrs = toret.get(id);
					attrs.add(atr);
					toret.put(id, attrs);
				}
				else{
					attrs.add(atr);
					toret.put(id, attrs);
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
			AMLog.logERPDC("SAPDataCollector :: getThresholdAttributeIDs() :: RESOURCEID: "+resid+" :: Exception while retrieving thresholdAttributeIDs :: ErrorMessage: "+e.getMessage());
		}
		finally{
			closeResultSet(rs);
		}
		return toret;
	}
	/**
	 * attrs must be non-null. Thresholds are applied before the insert, and the row is stored even
	 * if no attribute is mapped.
	 */
	private void handleWorkProcessesMetrics(int resid,long coltime,ArrayList<String> attrs){
		AMThresholdApplier apply = new AMThresholdApplier();
		ResultSet rs = null;
		PreparedStatement ps = null;
		
		int total=0,running=0,waiting=0,stopped=0;
		String query = "select STATUS,COUNT(*) from AM_SAP_WorkProcessInfo where RESOURCEID="+resid+" group by STATUS";

		try{
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				String status = rs.getString("STATUS");
				// An unrecognised status sets the base total instead of a separate count.
				if("running".equalsIgnoreCase(status)) running = rs.getInt(2);
				else if("waiting".equalsIgnoreCase(status)) waiting = rs.getInt(2);
				else if("stopped".equalsIgnoreCase(status)) stopped = rs.getInt(2);
				else total = rs.getInt(2);
			}
			// Example: 5 running, 3 waiting, 1 stopped and 2 of another status give a total of 11.
			// If the query fails partway, this line is skipped and the counts read so far are
			// still used.
			total += running + waiting + stopped;
		}
		catch(SQLException e){
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet(rs);
		}
		if(attrs.contains("3795"))
			apply.applyThreshold(resid, 3795, total, coltime,displayName,resType);
		if(attrs.contains("3796"))
			apply.applyThreshold(resid, 3796, running, coltime,displayName,resType);
		if(attrs.contains("3797"))
			apply.applyThreshold(resid, 3797, waiting, coltime,displayName,resType);
		if(attrs.contains("3798"))
			apply.applyThreshold(resid, 3798, stopped, coltime,displayName,resType);
		try{
			ps = AMConnectionPool.getPreparedStatement("insert into AM_SAP_WorkProcessMetricInfo (RESOURCEID,TOTALWP,RUNNINGWP,WAITINGWP,STOPPEDWP,COLLECTIONTIME) values (?,?,?,?,?,?)");
			ps.setInt(1, resid);
			ps.setInt(2, total);
			ps.setInt(3, running);
			ps.setInt(4, waiting);
			ps.setInt(5, stopped);
			ps.setLong(6, coltime);
			ps.executeUpdate();
		}
		catch(Exception e){
			e.printStackTrace();
			AMLog.logERPDC("SAPDataCollector :: handleWorkProcessesMetrics() :: RESOURCEID: "+resid+" :: Exception while insertion of AM_SAP_WorkProcessMetricInfo :: ErrorMessage: "+e.getMessage());
		}
		finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	/**
	 * Outside the insert, nothing is caught. A missing cache key or update value aborts the method
	 * before any threshold or insert.
	 */
	private void handleUpdateInfo(CCMSQueryHandlerInf h,int resid,String hostname,long coltime,ArrayList<String> attrs){
		AMThresholdApplier apply = new AMThresholdApplier();
		PreparedStatement ps = null;
		int total=0,running=0,waiting=0,stopped=0,totalUPD1=0,runningUPD1=0,waitingUPD1=0,stoppedUPD1=0,totalUPD2=0,runningUPD2=0,waitingUPD2=0,stoppedUPD2=0;
		double responseTimeUPD,utilisationUPD,responseTimeUPD2,utilisationUPD2;
		// Unboxing needs "total", "running", "waiting" and "stopped" in both caches. A missing key
		// throws NullPointerException.
		Map<String, Integer> wpStatusCountUPD1 =  h.getWorkProcessCache(2);
		totalUPD1 = wpStatusCountUPD1.get("total");
		runningUPD1 = wpStatusCountUPD1.get("running");
		waitingUPD1 = wpStatusCountUPD1.get("waiting");
		stoppedUPD1 = wpStatusCountUPD1.get("stopped");
		
		Map<String, Integer> wpStatusCountUPD2 = h.getWorkProcessCache(6);
		totalUPD2 = wpStatusCountUPD2.get("total");
		runningUPD2 = wpStatusCountUPD2.get("running");
		waitingUPD2 = wpStatusCountUPD2.get("waiting");
		stoppedUPD2 = wpStatusCountUPD2.get("stopped");
		
		// Overall counts are the sums of the two caches, for example totals of 4 and 2 give 6.
		total = totalUPD1  + totalUPD2 ;
		running = runningUPD1+ runningUPD2;
		waiting = waitingUPD1+ waitingUPD2 ;
		stopped = stoppedUPD1 + stoppedUPD2 ;

		HashMap updateMap = h.getUpdateAttrValues();
		// Each value must be a numeric string. Null throws NullPointerException and any other text
		// throws NumberFormatException.
		responseTimeUPD = Double.parseDouble((String) updateMap.get("PerformanceU1_ResponseTime"));
		utilisationUPD = Double.parseDouble((String) updateMap.get("PerformanceU1_Utilisation"));
		responseTimeUPD2 = Double.parseDouble((String)updateMap.get("PerformanceU2_ResponseTime"));
		utilisationUPD2 =  Double.parseDouble((String)updateMap.get("PerformanceU2_Utilisation"));
		if(attrs.contains("3768"))
			apply.applyThreshold(resid, 3768, total, coltime,displayName,resType);
		if(attrs.contains("3769"))
			apply.applyThreshold(resid, 3769, running, coltime,displayName,resType);
		if(attrs.contains("3772"))
			apply.applyThreshold(resid, 3772, waiting, coltime,displayName,resType);
		if(attrs.contains("3773"))
			apply.applyThreshold(resid, 3773, stopped, coltime,displayName,resType);
		if(attrs.contains("4005"))
			apply.applyThreshold(resid, 4005, totalUPD1, coltime,displayName,resType);
		if(attrs.contains("4006"))
			apply.applyThreshold(resid, 4006, runningUPD1, coltime,displayName,resType);
		if(attrs.contains("4007"))
			apply.applyThreshold(resid, 4007, waitingUPD1, coltime,displayName,resType);
		if(attrs.contains("4008"))
			apply.applyThreshold(resid, 4008, stoppedUPD1, coltime,displayName,resType);
		if(attrs.contains("4009"))
			apply.applyThreshold(resid, 4009, totalUPD2, coltime,displayName,resType);
		if(attrs.contains("4010"))
			apply.applyThreshold(resid, 4010, runningUPD2, coltime,displayName,resType);
		if(attrs.contains("4011"))
			apply.applyThreshold(resid, 4011, waitingUPD2, coltime,displayName,resType);
		if(attrs.contains("4012"))
			apply.applyThreshold(resid, 4012, stoppedUPD2, coltime,displayName,resType);
		// Response time and utilisation use the overload without displayName and resType.
		if(attrs.contains("3791"))
			apply.applyThreshold(resid, 3791, responseTimeUPD, coltime);
		if(attrs.contains("3794"))
			apply.applyThreshold(resid, 3794, utilisationUPD, coltime);
		if(attrs.contains("4003"))
			apply.applyThreshold(resid, 4003, responseTimeUPD2, coltime);
		if(attrs.contains("4004"))
			apply.applyThreshold(resid, 4004, utilisationUPD2, coltime);
		try{
			ps = AMConnectionPool.getPreparedStatement("insert into AM_SAP_UpdateInfo (RESOURCEID,TOTALUPDWP,RUNNINGUPDWP,WAITINGUPDWP,STOPPEDUPDWP,TOTALUPD1WP,RUNNINGUPD1WP,WAITINGUPD1WP,STOPPEDUPD1WP,RESPONSETIMEUPD1,UTILISATIONUPD1,TOTALUPD2WP,RUNNINGUPD2WP,WAITINGUPD2WP,STOPPEDUPD2WP,RESPONSETIMEUPD2,UTILISATIONUPD2,COLLECTIONTIME) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			ps.setInt(1, resid);
			ps.setInt(2, total);
			ps.setInt(3, running);
			ps.setInt(4, waiting);
			ps.setInt(5, stopped );
			ps.setInt(6, totalUPD1);
			ps.setInt(7, runningUPD1);
			ps.setInt(8, waitingUPD1);
			ps.setInt(9, stoppedUPD1);
			ps.setDouble(10, responseTimeUPD);
			ps.setDouble(11, utilisationUPD);
			ps.setInt(12, totalUPD2);
			ps.setInt(13, runningUPD2);
			ps.setInt(14, waitingUPD2);
			ps.setInt(15, stoppedUPD2);
			ps.setDouble(16, responseTimeUPD2);
			ps.setDouble(17, utilisationUPD2);
			ps.setLong(18, coltime);
			ps.executeUpdate();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	/**
	 * A null from getBackgroundInfo skips all thresholds and the insert.
	 */
	private void handleBackgroundInfo(CCMSQueryHandlerInf h,int resid,String hostname,long coltime,ArrayList<String> attrs){
		AMThresholdApplier apply = new AMThresholdApplier();
		Properties p = getBackgroundInfo(h,hostname);
		if(p==null) return;
		if(debug) AMLog.logERPInfoDC("SAPDataCollector :: handleBackgroundInfo() :: RESOURCEID: "+resid+" :: Hostname: "+hostname+"  data:"+p);
		double swqlength = 0,errorfreq=0,ssqlength=0;
		int running=0,waiting=0,stopped=0,ended=0,bcount=0,freewp=0,util=0,errorcount=0;

		// A value that is absent or the literal "null" keeps its default of 0. That 0 is still
		// checked against the threshold and stored.
		if(p.getProperty("SYSTEMWIDEQUEUELENGTH")!=null && !p.getProperty("SYSTEMWIDEQUEUELENGTH").equalsIgnoreCase("null"))
		swqlength = Double.parseDouble(p.getProperty("SYSTEMWIDEQUEUELENGTH"));
		if(attrs.contains("3704"))
			apply.applyThreshold(resid, 3704, swqlength, coltime);

		if(p.getProperty("ERRORFREQINWPBTC")!=null && !p.getProperty("ERRORFREQINWPBTC").equalsIgnoreCase("null"))
		errorfreq =Double.parseDouble(p.getProperty("ERRORFREQINWPBTC"));
		if(attrs.contains("3705"))
			apply.applyThreshold(resid, 3705, errorfreq, coltime);

		// Count fields are parsed as double and truncated, so "7.9" is stored as 7.
		if(p.getProperty("ENDEDWPBTC")!=null && !p.getProperty("ENDEDWPBTC").equalsIgnoreCase("null"))
		ended=(int)Double.parseDouble(p.getProperty("ENDEDWPBTC"));
		if(attrs.contains("3706"))
			apply.applyThreshold(resid, 3706, ended, coltime);

		if(p.getProperty("NUMBEROFWPBTC")!=null && !p.getProperty("NUMBEROFWPBTC").equalsIgnoreCase("null"))
		bcount=(int)Double.parseDouble(p.getProperty("NUMBEROFWPBTC"));
		if(attrs.contains("3707"))
			apply.applyThreshold(resid, 3707, bcount, coltime);

		if(p.getProperty("SYSTEMWIDEFREEBPWP")!=null && !p.getProperty("SYSTEMWIDEFREEBPWP").equalsIgnoreCase("null"))
		freewp =(int)Double.parseDouble(p.getProperty("SYSTEMWIDEFREEBPWP"));
		if(attrs.contains("3708"))
			apply.applyThreshold(resid, 3708, freewp, coltime);

		if(p.getProperty("UTILIZATION")!=null && !p.getProperty("UTILIZATION").equalsIgnoreCase("null"))
		util =(int)Double.parseDouble(p.getProperty("UTILIZATION"));
		if(attrs.contains("3709"))
			apply.applyThreshold(resid, 3709, util, coltime);

		if(p.getProperty("SERVERSPECIFICQUEUELENGTH")!=null && !p.getProperty("SERVERSPECIFICQUEUELENGTH").equalsIgnoreCase("null"))
		ssqlength=Double.parseDouble(p.getProperty("SERVERSPECIFICQUEUELENGTH"));
		if(attrs.contains("3710"))
			apply.applyThreshold(resid, 3710, ssqlength, coltime);

		// errorcount is stored but has no threshold.
		if(p.getProperty("ERRORSINWPBTC")!=null && !p.getProperty("ERRORSINWPBTC").equalsIgnoreCase("null"))
		errorcount=(int)Double.parseDouble(p.getProperty("ERRORSINWPBTC"));

		// Only running, waiting and stopped are read from this cache, and each must be present to
		// unbox.
		Map<String, Integer> wpStatusCount =  h.getWorkProcessCache(4);
		running = wpStatusCount.get("running");
		waiting = wpStatusCount.get("waiting");
		stopped = wpStatusCount.get("stopped");
		if(attrs.contains("3784"))
			apply.applyThreshold(resid, 3784, running, coltime,displayName,resType);
		if(attrs.contains("3788"))
			apply.applyThreshold(resid, 3788, waiting, coltime,displayName,resType);
		if(attrs.contains("3789"))
			apply.applyThreshold(resid, 3789, stopped, coltime,displayName,resType);
		PreparedStatement ps=null;
		try{		
			ps = AMConnectionPool.getPreparedStatement("insert into AM_SAP_BackgroundInfo (RESOURCEID,SYSTEMWIDEQUEUELENGTH,SYSTEMWIDEFREEBPWP,BUTILIZATION,NUMBEROFWPBTC,ERRORSINWPBTC,ERRORFREQINWPBTC" +
					",ENDEDWPBTC,SERVERSPECIFICQUEUELENGTH,RUNNINGBGWP,WAITINGBGWP,STOPPEDBGWP,COLLECTIONTIME) values (?,?,?,?,?,?,?,?,?,?,?,?,?)");

			ps.setInt(1,resid);
			ps.setDouble(2,swqlength);
			ps.setInt(3,freewp);
			ps.setInt(4,util);
			ps.setInt(5,bcount);
			ps.setInt(6,errorcount);
			ps.setDouble(7,errorfreq);		
			ps.setInt(8,ended);
			ps.setDouble(9,ssqlength);		
			ps.setInt(10,running);
			ps.setInt(11,waiting);
			ps.setInt(12,stopped);
			ps.setLong(13,coltime);
			AMConnectionPool.executeUpdateStmt(ps);
		}
		catch(Exception e){
			e.printStackTrace();
			AMLog.logERPDC("SAPDataCollector :: handleBackgroundInfo() :: RESOURCEID: "+resid+" :: Exception while insertion of BackgroundInfo :: ErrorMessage: "+e.getMessage());
		}
		finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
}
