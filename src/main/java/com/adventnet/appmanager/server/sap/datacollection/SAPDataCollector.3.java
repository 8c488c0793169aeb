package com.adventnet.appmanager.server.sap.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class SAPDataCollector implements ApplnDataCollectionInf{

	boolean debug=false;
	String displayName = "";
	String resType="";
	/**
	 * Read once when the instance is created. "2" reads the Cache tabs, "3" reads the named
	 * per-tab monitors, and any other value falls back to the CCMS monitor templates.
	 */
	public String newDC = DBUtil.getGlobalConfigValue("am.sap.new.dc.enable");

	/**
	 * Returns null when the host has no data or any step throws. System-wide values come from the
	 * top-level map, and the rest come from the host's "Background" entry.
	 */
	private Properties getBackgroundInfo(CCMSQueryHandlerInf handler, String hostname) {
		try {
			String[] bginfo = {"SystemWideQueueLength","SystemWideFreeBPWP","Utilisation","NumberOfWpBTC","ErrorsInWpBTC","ErrorFreqInWpBTC","EndedWpBTC","ServerSpecificQueueLength"};
			HashMap bgmap = null;
			if(newDC.equals("2")){
				bgmap = handler.getPerfValuePerTab("BackgroundTab1","Cache",bginfo);
				HashMap bgmap2 = handler.getPerfValuePerTab("BackgroundTab2","Cache",bginfo);
				// putAll lets entries from the second tab replace entries from the first that have
				// the same key.
				bgmap.putAll(bgmap2);
			}else if(newDC.equals("3")){
				bgmap = handler.getPerfValuePerTab("BackgroundTab1","Background",bginfo);
				HashMap bgmap2 = handler.getPerfValuePerTab("BackgroundTab2","BackgroundService",bginfo);
				bgmap.putAll(bgmap2);
			}else{
				bgmap = handler.getPerfValue("SAP CCMS Monitor Templates", "Background Processing", bginfo);
			}
			AMLog.logERPInfoDC( "SAPDataCollector :: getBackgroundInfo() :: hostname: " + hostname + " Background Info: " + bgmap);
			Properties p =  new Properties();
			// String.valueOf turns a missing value into the string "null", which is why the
			// handlers test for "null" before parsing.
			p.setProperty("SYSTEMWIDEQUEUELENGTH",String.valueOf(bgmap.get("SystemWideQueueLength")));
			p.setProperty("SYSTEMWIDEFREEBPWP",String.valueOf(bgmap.get("SystemWideFreeBPWP")));
				
			// No data for this host means no background record at all, not a record full of zeros.
			HashMap hostdata1=getHostData(bgmap, hostname, bginfo);
			if (hostdata1 == null) {
				return null;
			}
			HashMap hostdata=(HashMap)hostdata1.get("Background");
				
			p.setProperty("UTILIZATION",String.valueOf(hostdata.get("Utilisation")));
			p.setProperty("NUMBEROFWPBTC",String.valueOf(hostdata.get("NumberOfWpBTC")));
			p.setProperty("ERRORSINWPBTC",String.valueOf(hostdata.get("ErrorsInWpBTC")));
			p.setProperty("ERRORFREQINWPBTC",String.valueOf(hostdata.get("ErrorFreqInWpBTC")));
			p.setProperty("ENDEDWPBTC",String.valueOf(hostdata.get("EndedWpBTC")));
			p.setProperty("SERVERSPECIFICQUEUELENGTH",String.valueOf(hostdata.get("ServerSpecificQueueLength")));
			return p;
		} catch(Exception e) {
			e.printStackTrace();
			AMLog.logERPDC( "SAPDataCollector :: getBackgroundInfo() :: Hostname: " + hostname + "  Error occurred :: ErrorMessage: " + e.getMessage());
			return null;
		}
	}
	
	/**
	 * Stores one AM_SAP_BufferInfo row per buffer reported for the host. Buffers that are not yet
	 * known are created first, and each buffer's thresholds are checked against its own id.
	 */
	private void handleBufferInfo(CCMSQueryHandlerInf h,int resid, String hostname, long coltime, HashMap<String, ArrayList<String>> allAttrs){
		AMThresholdApplier apply = new AMThresholdApplier();
		HashMap p= getBufferInfo(h,hostname);
		if(p==null)return ;
		AMLog.logERPInfoDC( "SAPDataCollector :: handleBufferInfo() :: Buffer information for hostname: " + hostname + "  and resid: " + resid + " data:" + p);
		HashMap existingBuffers=getExistingBuffers(resid);
		for(Iterator i=p.keySet().iterator();i.hasNext();){
			String buffname=(String)i.next();
			String ebuffid=(String)existingBuffers.get(buffname);
			// unknown buffers are created as child resources
			int buffid=ebuffid!=null?Integer.parseInt(ebuffid):getBufferId(resid,buffname);
			ArrayList<String> attrs = new ArrayList<String>();
			// A buffer with no entry in allAttrs keeps an empty list, so no thresholds are applied
			// to it.
			if(allAttrs.containsKey(String.valueOf(buffid))){
				attrs = allAttrs.get(String.valueOf(buffid));
			}
			HashMap buffdata=(HashMap)p.get(buffname);
			int swap=0,hitratio=0,sused=0,dused=0;
			// A missing or "null" value stays 0. Other values are parsed as doubles and truncated
			// toward zero, so "87.6" is stored as 87.
			if(buffdata.get("SWAP")!=null&&!((String)buffdata.get("SWAP")).equalsIgnoreCase("null"))swap=(int)Double.parseDouble((String)buffdata.get("SWAP"));
			// The threshold is applied only when the attribute is configured for this buffer. The
			// row below is inserted either way.
			if(attrs.contains("3712"))apply.applyThreshold(buffid, 3712,swap ,coltime);
			if(buffdata.get("HITRATIO")!=null&&!((String)buffdata.get("HITRATIO")).equalsIgnoreCase("null"))hitratio=(int)Double.parseDouble((String)buffdata.get("HITRATIO"));
			if(attrs.contains("3713"))apply.applyThreshold(buffid, 3713,hitratio ,coltime);
			if(buffdata.get("SPACEUSED")!=null&&!((String)buffdata.get("SPACEUSED")).equalsIgnoreCase("null"))sused=(int)Double.parseDouble((String)buffdata.get("SPACEUSED"));
			if(attrs.contains("3714"))apply.applyThreshold(buffid, 3714,sused ,coltime);
			if(buffdata.get("DIRECTORYUSED")!=null&&!((String)buffdata.get("DIRECTORYUSED")).equalsIgnoreCase("null"))dused=(int)Double.parseDouble((String)buffdata.get("DIRECTORYUSED"));
			if(attrs.contains("3715"))apply.applyThreshold(buffid, 3715,dused ,coltime);
			PreparedStatement ps = null;
			try{
				// Each insert uses its own statement, so a failure for one buffer does not stop
				// the remaining buffers.
				ps = AMConnectionPool.getPreparedStatement("insert into AM_SAP_BufferInfo (RESOURCEID,DIRECTORYUSED,SPACEUSED,HITRATIO,SWAP,COLLECTIONTIME) values (?,?,?,?,?,?)");
				ps.setInt(1,buffid);ps.setInt(2,dused);ps.setInt(3,sused);
				ps.setInt(4,hitratio);ps.setInt(5,swap);ps.setLong(6, coltime);
				AMConnectionPool.executeUpdateStmt(ps);
			}catch(Exception e){
				e.printStackTrace();
				AMLog.logERPDC( "SAPDataCollector :: handleBufferInfo() :: RESOURCEID: " + resid + " :: Exception while insertion of BufferInfo :: ErrorMessage: " + e.getMessage());
			}finally{
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
		
	}
	private HashMap getExistingBuffers(int resid){
		HashMap toret=new HashMap();
		ResultSet rs = null;
		try{
			// Maps each SAPBuffer child's resource name to its id. Names are matched exactly
			// against the collected buffer names.
			String query="select childid,mo.resourcename from AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where pcm.parentid="+resid+" and pcm.childid=mo.resourceid and mo.type='SAPBuffer'";
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				String resourcename=rs.getString("resourcename");
				String childid=rs.getString("childid");
				toret.put(resourcename,childid);
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.logERPDC( "SAPDataCollector :: getExistingBuffers() :: RESOURCEID: " + resid + " :: Exception while retrieving existing buffers :: ErrorMessage: " + e.getMessage());
			// On failure, the map holds whatever rows were read before the error.
			return toret;
		}finally{
			closeResultSet(rs);
		}
		return toret;
		
	}
	/**
	 * Returns buffer name to a map of upper-case metric names and their string values. Returns
	 * null when the host is absent or the query fails.
	 */
	private HashMap getBufferInfo(CCMSQueryHandlerInf handler, String hostname) {
		try {
			HashMap toret = new HashMap();
			String[] buffinfo = {"DirectoryUsed", "SpaceUsed", "HitRatio", "Swap"};
			HashMap buffMap = null;
			if(newDC.equals("2")){
				buffMap = handler.getPerfValuePerTab("BufferTab", "Cache", buffinfo);
			}else if(newDC.equals("3")){
				buffMap = handler.getPerfValuePerTab("BufferTab", "Buffers", buffinfo);
			}else{
				buffMap = handler.getPerfValue("SAP CCMS Monitor Templates", "Buffers", buffinfo);
			}
			HashMap cmap = getHostData(buffMap, hostname, buffinfo);
			if (cmap == null) {
				return null;
			}
			for (Iterator i = cmap.keySet().iterator(); i.hasNext();) {
				String buffer = (String)i.next();
				HashMap buffdata = (HashMap)cmap.get(buffer);
				HashMap p = new HashMap();
				p.put("DIRECTORYUSED",String.valueOf(buffdata.get("DirectoryUsed")));
				p.put("SPACEUSED",String.valueOf(buffdata.get("SpaceUsed")));
				p.put("HITRATIO",String.valueOf(buffdata.get("HitRatio")));
				p.put("SWAP",String.valueOf(buffdata.get("Swap")));
				toret.put(buffer, p);
			}
			return toret;
		} catch(Exception e) {
			e.printStackTrace();
			AMLog.logERPDC( "SAPDataCollector :: getBufferInfo() :: hostname: " + hostname + " :: Exception in buffers :: ErrorMessage: " + e.getMessage());
			return null;
		}
	}
	
	/**
	 * Creates the buffer as a managed object, links it under resid and adds its dependent
	 * attributes. Returns -1 if creation throws before the id is read.
	 */
	private int getBufferId(int resid,String buffname){
		int buffid=-1;
		try{
			AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
			AMManagedObject mo=new AMManagedObject();
			mo.setRESOURCENAME(buffname);
			mo.setType("SAPBuffer");
			mo.setDISPLAYNAME(buffname);
			mo.setDESCRIPTION("SAP Buffer");
			dao.create(mo);
			buffid=mo.getRESOURCEID();
			DBUtil.insertParentChildMapper(resid, buffid);
			AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
			adder.addDependentAttributes(resid, buffid);
			adder.addInterDependentAttributes(buffid);
		}catch(Exception e){
			e.printStackTrace();
			AMLog.logERPDC( "SAPDataCollector :: getBufferId() :: RESOURCEID: " + resid + " :: Exception while retrieving bufferID :: ErrorMessage: " + e.getMessage());
		}
		return buffid;
	}
	
	/**
	 * Applies dialog thresholds against resid itself and stores one AM_SAP_DialogInfo row. Nothing
	 * is stored when the dialog data cannot be read.
	 */
	private void handleDialogInfo(CCMSQueryHandlerInf h,int resid, String hostName, long coltime, ArrayList<String> attrs){
		AMThresholdApplier apply = new AMThresholdApplier();
		Properties p=getDialogInfo(h,hostName);
		if(p==null)return ;
		if(debug)AMLog.logERPDC( "SAPDataCollector : Dialog information for hostname : " + hostName + "  and resid " + resid + " data :" + p);
		int qtime=0,ferestime=0,usersloggedin=0,restime=0,loadgentime=0,nettime=0,dbreqtime=0;
		if(p.getProperty("QUEUETIME")!=null&&!p.getProperty("QUEUETIME").equalsIgnoreCase("null"))qtime=(int)Double.parseDouble(p.getProperty("QUEUETIME"));
		if(attrs.contains("3733"))apply.applyThreshold(resid, 3733,qtime, coltime);
		if(p.getProperty("FRONTENDRESPONSETIME")!=null&&!p.getProperty("FRONTENDRESPONSETIME").equalsIgnoreCase("null"))ferestime=(int)Double.parseDouble(p.getProperty("FRONTENDRESPONSETIME"));
		if(attrs.contains("3734"))apply.applyThreshold(resid, 3734,ferestime ,coltime);
		if(p.getProperty("USERSLOGGEDIN")!=null&&!p.getProperty("USERSLOGGEDIN").equalsIgnoreCase("null"))usersloggedin=(int)Double.parseDouble(p.getProperty("USERSLOGGEDIN"));
		if(attrs.contains("3735"))apply.applyThreshold(resid, 3735,usersloggedin ,coltime);
		if(p.getProperty("RESPONSETIME")!=null&&!p.getProperty("RESPONSETIME").equalsIgnoreCase("null"))restime=(int)Double.parseDouble(p.getProperty("RESPONSETIME"));
		if(attrs.contains("3736"))apply.applyThreshold(resid, 3736,restime ,coltime);
		if(p.getProperty("LOADPLUSGENTIME")!=null&&!p.getProperty("LOADPLUSGENTIME").equalsIgnoreCase("null"))loadgentime=(int)Double.parseDouble(p.getProperty("LOADPLUSGENTIME"));
		if(attrs.contains("3737"))apply.applyThreshold(resid, 3737,loadgentime ,coltime);
		if(p.getProperty("NETWORKTIME")!=null&&!p.getProperty("NETWORKTIME").equalsIgnoreCase("null"))nettime=(int)Double.parseDouble(p.getProperty("NETWORKTIME"));
		if(attrs.contains("3738"))apply.applyThreshold(resid, 3738,nettime ,coltime);
		if(p.getProperty("DBREQUESTTIME")!=null&&!p.getProperty("DBREQUESTTIME").equalsIgnoreCase("null"))dbreqtime=(int)Double.parseDouble(p.getProperty("DBREQUESTTIME"));
		if(attrs.contains("3739"))apply.applyThreshold(resid, 3739,dbreqtime ,coltime);
		int total=0,running=0,waiting=0,stopped=0;
		// dialog work process counts by status
		Map<String, Integer> wpStatusCount = h.getWorkProcessCache(1);
		// Each of the four keys must be present: a missing one throws on unboxing, and since there
		// is no try here, the dialog row is not inserted.
		total = wpStatusCount.get("total");
		running = wpStatusCount.get("running");
		waiting = wpStatusCount.get("waiting");
		stopped = wpStatusCount.get("stopped");
		// The work process thresholds use the overload that also passes displayName and resType.
		if(attrs.contains("3764"))apply.applyThreshold(resid, 3764, total ,coltime,displayName,resType);
		if(attrs.contains("3765"))apply.applyThreshold(resid, 3765, running,coltime,displayName,resType);
		if(attrs.contains("3766"))apply.applyThreshold(resid, 3766,waiting ,coltime,displayName,resType);
		if(attrs.contains("3767"))apply.applyThreshold(resid, 3767,	stopped ,coltime,displayName,resType);
		PreparedStatement ps = null;
		try{
			ps = AMConnectionPool.getPreparedStatement("insert into AM_SAP_DialogInfo (RESOURCEID,FRONTENDRESPONSETIME,RESPONSETIME,QUEUETIME,LOADPLUSGENTIME,DBREQUESTTIME,NETWORKTIME,USERSLOGGEDIN,TOTALDIAWP,RUNNINGDIAWP,WAITINGDIAWP,STOPPEDDIAWP,COLLECTIONTIME) values (?,?,?,?,?,?,?,?,?,?,?,?,?)");
			ps.setInt(1,resid);ps.setInt(2,ferestime);ps.setInt(3,restime);
			ps.setInt(4,qtime);ps.setInt(5,loadgentime);ps.setInt(6,dbreqtime);
			ps.setInt(7,nettime);ps.setInt(8,usersloggedin);ps.setInt(9,total);
			ps.setInt(10,running);ps.setInt(11,waiting);ps.setInt(12,stopped);
			ps.setLong(13, coltime);
			AMConnectionPool.executeUpdateStmt(ps);
		}catch(Exception e){
			e.printStackTrace();
			AMLog.logERPDC( "SAPDataCollector :: handleDialogInfo() :: RESOURCEID: " + resid + " :: Exception while inserting dialog entries :: ErrorMessage: " + e.getMessage());
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	private Properties getDialogInfo(CCMSQueryHandlerInf handler, String hostname) {
		try {
			// "3" mode and the overview query ask only for FrontEndNetTime. "2" mode asks for
			// every dialog value from one tab.
			String[] dinfo = {"FrontEndNetTime"};
			HashMap dmap = null;
			if(newDC.equals("2")){
				dinfo = new String[]{"FrontendResponseTime","ResponseTime","QueueTime","Load+GenTime","DBRequestTime","UsersLoggedIn","FrontEndNetTime"};
				dmap = handler.getPerfValuePerTab("DialogTab","Cache",dinfo);
			}else if(newDC.equals("3")){
				dmap = handler.getPerfValuePerTab("DialogTab","Dialog",dinfo);
			}else{
				dmap = handler.getPerfValue("SAP CCMS Monitor Templates", "Dialog Overview", dinfo);
				AMLog.logERPDC( "SAPDataCollector.getDialogInfo() Dialog Overview dmap : " + dmap);
				// dinfo is reassigned before getHostData runs, so in this branch the host lookup
				// uses the per-server attribute list rather than the overview list.
				dinfo = new String[]{"FrontendResponseTime","ResponseTime","QueueTime","Load+GenTime","DBRequestTime","UsersLoggedIn"};
				HashMap dmap1 = handler.getPerfValue("SAP CCMS Monitor Templates","Dialog per Application Server", dinfo);
				AMLog.logERPDC( "SAPDataCollector.getDialogInfo() Dialog per Application Server dmap1 : " + dmap1);
				// merge the per-server dialog values into the overview data of each host
				for (Iterator i = dmap.keySet().iterator(); i.hasNext(); ) {
					String host = (String)i.next();
					// When the per-server query returns nothing, only FrontEndNetTime is present;
					// the other dialog values become the string "null" and are later read as 0.
					if(dmap1 !=null && !dmap1.isEmpty()){
						((HashMap)((HashMap)dmap.get(host)).get("Dialog")).putAll((HashMap)((HashMap)dmap1.get(host)).get("Dialog"));
					}
				}
				
			}
			// A null result means the host was not reported, and the caller then skips the whole
			// dialog record.
			HashMap hostdata = getHostData(dmap, hostname, dinfo);
			if (hostdata == null) {
				return null;
			}
			HashMap ddata = (HashMap)hostdata.get("Dialog");
			Properties p = new Properties();
			p.setProperty("FRONTENDRESPONSETIME", String.valueOf(ddata.get("FrontendResponseTime")));
			p.setProperty("RESPONSETIME", String.valueOf(ddata.get("ResponseTime")));
			p.setProperty("QUEUETIME", String.valueOf(ddata.get("QueueTime")));
			p.setProperty("LOADPLUSGENTIME", String.valueOf(ddata.get("Load+GenTime")));
			p.setProperty("DBREQUESTTIME", String.valueOf(ddata.get("DBRequestTime")));
			p.setProperty("NETWORKTIME", String.valueOf(ddata.get("FrontEndNetTime")));
			p.setProperty("USERSLOGGEDIN", String.valueOf(ddata.get("UsersLoggedIn")));
			return p;
		} catch(Exception e) {
			e.printStackTrace();
			AMLog.logERPDC( "SAPDataCollector :: getDialogInfo() :: hostname: " + hostname + " :: Exception in DialogInfo :: ErrorMessage: " + e.getMessage());
			return null;
		}
	}
}
