/*
 * Registers, stores and tears down the settings for an SAP monitor, and starts or stops its data
 * collection. ScheduleDataCollection waits until the collection framework holds a collect-data
 * entry for the named resource, then sets the poll interval. It inserts or updates the
 * AM_SAP_Config row, records the credential mapping and schedules collection. deleteDataCollection
 * goes the other way: it removes trace files and the JCo destination, then deletes config and
 * metric rows. It deletes child mappings and the managed objects, with extra steps that depend on
 * whether the stored type is SAP or SAP-CCMS. Both methods use the shared cmObj for
 * credential-to-resource mapping.
 */
package com.adventnet.appmanager.server.sap.datacollection;

import com.adventnet.appmanager.cam.CAMDBUtil;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMUrlMonitorProcess;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.metrack.util.TrackerUtil;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class ScheduleSAPDataCollection implements AMDCInf
{
	/**
	 * Shared by every call on this instance; it keeps the credential-manager mapping in step with
	 * the resource id in both scheduling and deletion.
	 */
	CredentialManagerUtil cmObj = new CredentialManagerUtil();

	public boolean ScheduleDataCollection(Properties p)
	{
		// The pollinterval property must hold an integer; a missing or non-numeric value throws
		// here, before the try block, so the method fails with an exception instead of returning
		// false.
		int poll = Integer.parseInt(p.getProperty("pollinterval"));
		String name = p.getProperty("name");

		ApplnDataCollectionAPI api = (ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");
		ResourceConfig col = null;

		// Wait until the collect data for this resource has been registered
		while(col == null)
		{
			// Each pass sleeps 300 ms, even the pass that finds the entry. A failed lookup is
			// logged as fatal and retried, so the loop only ends once getCollectData returns a
			// non-null ResourceConfig.
			try 
			{
				col = (ResourceConfig)api.getCollectData(name,"SAP");
				Thread.sleep(300);
			}
			catch(Exception ex)
			{
				AMLog.fatal("ScheduleSAPDataCollection : Collect Data is not added for this resource:"+name,ex);
			}
		}
		
		AMDataCollectionHandler.getInstance().updateCollectData(name,"SAP",poll,true);
		
		try 
		{
			// DCSTARTED is set to 2 before any configuration is written, so the managed object is
			// marked even if the steps after this fail.
			AMConnectionPool.executeUpdateStmt("update AM_ManagedObject  set  DCSTARTED=2 where RESOURCEID='"+col.getresourceID()+"'");
			String resid = p.getProperty("id");
			String username = p.getProperty("username");
			String password = p.getProperty("password");
			String logonClient = p.getProperty("logonClient");
			String language = p.getProperty("language");
			String systemNumber = p.getProperty("systemNumber");
			String givenhost = p.getProperty("givenhost");
			String routerString = "";
			String credentialManager = p.getProperty("CredentialManager");
    		long credId = -1;
    		// Only the exact value "credManager" selects a stored credential, taking its id from
    		// cmValue or -1 when absent. Any other value drops an existing mapping for this
    		// resource, and credId stays -1, which later skips the re-mapping step.
    		if ("credManager".equals(credentialManager)) 
    		{
    			credId = p.getProperty("cmValue") == null ? -1 : Long.parseLong(p.getProperty("cmValue"));
    		} 
    		else 
    		{
    			cmObj.removeFromMapping(String.valueOf(resid));
    		}
       		if (p.containsKey("routerString"))
       		{
       			routerString = p.getProperty("routerString");
       		}
			// The alarm filter list is joined with commas, so {"A","B"} becomes "A,B". It is
			// written only on first insert; the update branch leaves ALARMFILTER unchanged.
			String filter = String.join(",", SAPUtil.ALARMFILTER);
			
			PreparedStatement ps = null; ResultSet rs = null;
			try
			{
				// The id property must parse as a long; a failure falls to the inner catch, which
				// prints the trace but still lets scheduling go on at the end of the outer try.
				long resourceid = AMSecurityUtil.parseLong(resid);
				rs =AMConnectionPool.executeQueryStmt("select * from AM_SAP_Config where RESOURCEID="+resourceid);
				// An existing row means the monitor is being edited, so its connection fields are
				// overwritten in place. Otherwise a new row is inserted and the new-monitor side
				// effects below run only once.
				if(rs.next()) 
				{
					// The password placeholder is wrapped by DBQueryUtil.encode instead of being
					// bound as a plain column value; parameter 9 is the resource id in the WHERE
					// clause.
					String query = "update AM_SAP_Config set HOST=?,USERNAME=?,PASSWORD="+ DBQueryUtil.encode("?")+",CLIENT=?,LANGUAGE=?,SYSTEMNUMBER=?,ROUTERSTRING=?,CREDENTIALMANAGERID=? where resourceid=?";
					ps = AMConnectionPool.getPreparedStatement(query);
					ps.setString(1, givenhost);
					ps.setString(2, username);
					ps.setString(3, password);
					ps.setString(4, logonClient);
					ps.setString(5, language);
					ps.setString(6, systemNumber);
					ps.setString(7, routerString);
					ps.setLong(8, credId);
					ps.setLong(9, resourceid);
					AMConnectionPool.executeUpdateStmt(ps);

					// The same update is passed to EnterpriseUtil with its values in parameter
					// order and an empty string in the password slot instead of the password. The
					// type array must match the values one for one.
					EnterpriseUtil.addUpdateQueryToFile(query,new String[]{givenhost, username, "", logonClient, language, systemNumber,routerString,String.valueOf(credId), String.valueOf(resourceid)},new String[]{"string","string","string","string","string","string","string","long", "long"});

				}
				else
				{
					// The column order here differs from the update, so the setter indexes below
					// follow this list: resource id first, password seventh, alarm filter tenth.
					String query = "insert into AM_SAP_Config (RESOURCEID,HOST,CLIENT,LANGUAGE,SYSTEMNUMBER,USERNAME,PASSWORD,ROUTERSTRING,CREDENTIALMANAGERID,ALARMFILTER) values (?,?,?,?,?,?,"+ DBQueryUtil.encode("?") +",?,?,?)";
					ps = AMConnectionPool.getPreparedStatement(query);
					ps.setLong(1, resourceid);
					ps.setString(2, givenhost);
					ps.setString(3, logonClient);
					ps.setString(4, language);
					ps.setString(5, systemNumber);
					ps.setString(6, username);
					ps.setString(7, password);
					ps.setString(8, routerString);
					ps.setLong(9, credId);
					ps.setString(10, filter);
					AMConnectionPool.executeUpdateStmt(ps);
					// Counts the addition, flags that monitor status should be announced and logs
					// the addition as a system operation; none of this happens when an existing
					// row was updated.
					TrackerUtil.newMonitorAddSucceed();
					NewMonitorUtil.setShouldNotifyMonitorStatus(true);
					AppManagerUtil.logMonitorAdditon(resid, "System Operation");
					EnterpriseUtil.addUpdateQueryToFile(query,new String[]{String.valueOf(resourceid), givenhost, logonClient, language, systemNumber, username, "", routerString, String.valueOf(credId), filter},new String[]{"long", "string","string","string","string","string","string","string","long", "string"});
				}
									
				PreparedStatement pstat = null;
				try
				{
					// Runs on both the insert and the update path and adds an SAP_LOCKS entry
					// keyed by the logon user. A failure here is only logged and does not stop
					// credential mapping or scheduling.
					pstat = AMConnectionPool.getPreparedStatement("INSERT INTO AM_SAP_DataConfig (RESOURCEID,NAME,VALUE) VALUES (?,?,?)");
					pstat.setLong(1,resourceid);
					pstat.setString(2,"SAP_LOCKS");
					pstat.setString(3,username);
					AMConnectionPool.executeUpdateStmt(pstat);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					AMLog.debug("ScheduleSAPDataCollection : Exception while inserting data into AM_SAPDataConfig table : "+e.getMessage());
				}
				finally
				{
					AMConnectionPool.closePreparedStatement(pstat);
				}
				
				// With a stored credential, an existing mapping row (check result above -1) is
				// updated and a missing one is added. The resource id is parsed again from the raw
				// property, so it must also fit in an int.
				if(credId != -1)
				{
					if (cmObj.checkResIDInMappingTable(Long.parseLong(resid)) > -1) 
					{
						cmObj.updateCredentialToResourceMap(credId, Integer.valueOf(resid));
					}
					else
					{
						cmObj.addToCredentialToResourceMap(credId, Integer.valueOf(resid));
					}
				}
			}
			catch(Exception exp)
			{
				exp.printStackTrace();
			}	
			finally
			{
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
			
			// The collect data is fetched again from the API as a CollectData to hand to the
			// scheduler; this is reached even when the inner config block failed.
			CollectData col1 = api.getCollectData(name,"SAP");
			AMDataCollectionHandler.scheduleDataCollection(col1,true);
		}
		catch(Exception ex)
		{
			// Only failures outside the inner config block, such as the DCSTARTED update or
			// scheduling, make the method return false.
			ex.printStackTrace();
			AMLog.fatal("ScheduleSAPDataCollection : Datacollection scheduling failed for "+name,ex);
			return false;
		}
		AMLog.debug("ScheduleSAPDataCollection : Datacollection scheduling completed for "+name);
		return true;

	}

	/**
	 * Returns false straight away when no AM_ManagedObject row exists for resid, and also when any
	 * step after that lookup throws. Failures in the earlier trace-file and destination cleanup
	 * are printed only.
	 */
	public boolean deleteDataCollection(int resid, Properties properties)
	{
		boolean toret = true;
		long t1 = System.currentTimeMillis();
		SapDestinationDataProvider sapddp = null; ResultSet rs = null;
		String destinationName = null;
		List jobidlist= new ArrayList();
		// Collects the ids of SAP-BGJOB children so their trace files can be removed before the
		// parent-child rows they come from are deleted further down.
		String query = "select pcm.childid from AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where mo.resourceid=pcm.childid and mo.type='SAP-BGJOB' and pcm.parentid="+resid;
		try{
			rs =AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				jobidlist.add(rs.getString("childid"));
			}
			deleteTraceFiles(jobidlist);
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			try{
				AMConnectionPool.closeStatement(rs);
			}catch(Exception e){
				e.printStackTrace();
			}}
		
		// The JCo destination is removed only when sapjco3.jar is present under the product lib
		// folder.
		File pFile = new File(SAPUtil.APM_ROOTDIR+ File.separator +"lib"+File.separator+"sapjco3.jar");
    	if(pFile.exists()){
    	query ="select * from AM_SAP_Config where RESOURCEID="+resid;
    	try{
    	rs =AMConnectionPool.executeQueryStmt(query);
    	while(rs.next()){
    		// The name joins host, system number, client, user and resid, so host h1, system 00,
    		// client 100, user u and resid 5 give APM_SAPDestination_h1_00_100_u_5. If several
    		// rows match the last one wins, and with no row the name stays null.
    		destinationName ="APM_SAPDestination_"+rs.getString("HOST")+"_"+rs.getString("SYSTEMNUMBER")+"_"+rs.getString("CLIENT")+"_"+rs.getString("USERNAME")+"_"+resid;
    	} 
    	 sapddp = com.adventnet.appmanager.server.sap.datacollection.SapDestinationDataProvider.getInstance();
    	 sapddp.removeDestinationProperties(destinationName); 
    	 sapddp = null;
    	}catch(Exception ex){
    		ex.printStackTrace();
    		sapddp = null;
    	}finally{
    		sapddp = null;
    		try{
	  		AMConnectionPool.closeStatement(rs);
	  		}catch(Exception e){
	  			e.printStackTrace();
	  		}
    	}
    	}
    	try
		{
			String resname =null;
			// Defaults to SAP, so if the lookup query throws instead of returning no row, the full
			// SAP cleanup still runs with a null resource name.
			String type = "SAP";
			
			query = "select resourcename,type from AM_ManagedObject where resourceid="+resid;
			try
			{
				rs = AMConnectionPool.executeQueryStmt(query);
				if(rs.next())
				{
					resname = rs.getString("resourcename");
					type = rs.getString("type");
				}
				else
					return false;
			}
			catch(Exception exp)
			{
				exp.printStackTrace();
			}
			finally
			{
				try
				{
					AMConnectionPool.closeStatement(rs);
				}
				catch(Exception exp)
				{
					exp.printStackTrace();
				}
			}

			AMLog.debug("ScheduleSAPDataCollection : Deletion started for "+type+" with resourceid : "+resid);
			
			// All statements are queued and run together at executeBatch. AM_SAP_Config is always
			// deleted, but the metric tables only when the stored type is exactly SAP.
			Statement batch = AMConnectionPool.getConnection().createStatement();
			batch.addBatch("delete from AM_SAP_Config where resourceid="+resid);
			if(type.equals("SAP")){
				batch.addBatch("delete from AM_SAP_BackgroundInfo where resourceid="+resid);
				// Child-table deletes select their rows through AM_PARENTCHILDMAPPER, so the batch
				// must run before the mapper rows for this parent are deleted further down, or
				// these subqueries would match nothing.
				batch.addBatch("DELETE FROM AM_SAP_BufferInfo WHERE RESOURCEID IN (SELECT pcm.CHILDID FROM AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo WHERE pcm.PARENTID="+resid+" AND pcm.CHILDID=mo.RESOURCEID AND mo.TYPE='SAPBuffer')");
				batch.addBatch("delete from AM_SAP_DialogInfo where resourceid="+resid);
				batch.addBatch("delete from AM_SAP_EnqueueInfo where resourceid="+resid);
				batch.addBatch("delete from AM_SAP_OSInfo where resourceid="+resid);
				batch.addBatch("delete from AM_SAP_SpoolInfo where resourceid="+resid);
				batch.addBatch("delete from AM_SAP_Alerts where resourceid="+resid);
				batch.addBatch("delete from AM_SAP_AlertsCount where resourceid="+resid);
				batch.addBatch("DELETE FROM AM_SAP_BACKGROUNDJOBINFO WHERE RESOURCEID IN (SELECT pcm.CHILDID FROM AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo WHERE pcm.PARENTID="+resid+" AND pcm.CHILDID=mo.RESOURCEID AND mo.TYPE='SAP-BGJOB')");
				batch.addBatch("DELETE FROM AM_SAP_QSchedularInfo WHERE RESOURCEID IN (SELECT pcm.CHILDID FROM AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo WHERE pcm.PARENTID="+resid+" AND pcm.CHILDID=mo.RESOURCEID AND mo.TYPE='SAP_QIN_SCHEDULAR')");
				batch.addBatch("DELETE FROM AM_SAP_QoutData WHERE RESOURCEID IN (SELECT pcm.CHILDID FROM AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo WHERE pcm.PARENTID="+resid+" AND pcm.CHILDID=mo.RESOURCEID AND mo.TYPE='SAP_QOUT_DATA')");
				batch.addBatch("DELETE FROM AM_SAP_QinData WHERE RESOURCEID IN (SELECT pcm.CHILDID FROM AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo WHERE pcm.PARENTID="+resid+" AND pcm.CHILDID=mo.RESOURCEID AND mo.TYPE='SAP_QIN_DATA')");
				batch.addBatch("delete from AM_SAP_TRFCCallInfo where resourceid="+resid);
				batch.addBatch("delete from AM_SAP_UpdateInfo where resourceid="+resid);
				batch.addBatch("delete from AM_SAP_WorkProcessInfo where resourceid="+resid);
				batch.addBatch("delete from AM_SAP_WorkProcessMetricInfo where resourceid="+resid);
				batch.addBatch("delete from AM_SAP_LockEntries where RESOURCEID="+resid);
				batch.addBatch("delete from AM_SAP_DataConfig where RESOURCEID="+resid);
				PreparedStatement pcPs = null; 
				try
				{
					// Unlike the batched deletes, the process-chain and locked-user deletes run
					// immediately through prepared statements; their failures are only logged and
					// do not stop the batch.
					pcPs = AMConnectionPool.getPreparedStatement("delete from AM_SAP_ProcessChainInfo where RESOURCEID=?");
					pcPs.setLong(1,resid);
					AMConnectionPool.executeUpdateStmt(pcPs);
				}				
				catch(Exception e)
				{
					e.printStackTrace();
					AMLog.debug("ScheduleSAPDataCollection : Exception while deleting data from AM_SAP_ProcessChainInfo table : "+e.getMessage());				
				}
				finally
				{
					AMConnectionPool.closePreparedStatement(pcPs);				
				}
				PreparedStatement ps = null;
				try
				{
					ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_SAP_LockedUsers WHERE RESOURCEID IN (SELECT pcm.CHILDID FROM AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo WHERE pcm.PARENTID=? AND pcm.CHILDID=mo.RESOURCEID AND mo.TYPE=?)");
					ps.setLong(1, resid);
					ps.setString(2, "SAP_LOCKS");
					AMConnectionPool.executeUpdateStmt(ps);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					AMLog.debug("ScheduleSAPDataCollection : Exception while deleting data from AM_SAP_LockedUsers table : "+e.getMessage());				
				}
				finally
				{
					AMConnectionPool.closePreparedStatement(ps);				
				}
			}
			batch.executeBatch();
			batch.close();
					
			// Works out from the stored type whether this counts as a monitor deletion; the flag
			// is passed on to deleteMO.
			boolean isMonitorDeleted = DBUtil.isValidMonitorType(type);
			Vector todel = new Vector();
			EnterpriseUtil.addUpdateQueryToFile("DELETE FROM AM_SAP_Config WHERE RESOURCEID="+ resid);
			// Child ids are read before the mapper rows are deleted; the resource itself is
			// appended afterwards, so todel holds every child plus resid.
			query = "select childid from AM_PARENTCHILDMAPPER where parentid="+resid;
			try
			{
				rs = AMConnectionPool.executeQueryStmt(query);
				while(rs.next())
				{
					todel.addElement(rs.getString("childid"));
				}
			}
			catch(Exception exp)
			{
				exp.printStackTrace();
			}
			finally
			{
				try
				{
					AMConnectionPool.closeStatement(rs);		
				}
				catch(Exception exp)
				{
					exp.printStackTrace();
				}
			}
				
			AMConnectionPool.executeUpdateStmt("delete from AM_PARENTCHILDMAPPER where parentid="+resid);	
			todel.addElement(String.valueOf(resid));

			// An SAP monitor is unregistered from the collection handler and its topology object
			// is removed by name; errors from deleteObject are ignored. Any other type instead has
			// its custom attributes deleted.
			if(type.equals("SAP"))
			{
				ApplnDataCollectionHandler.getInstance().deleteDataCollection(resname,"SAP");
				TopoAPI tapi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
				InetService mo = (InetService)tapi.getByName(resname);
				if(mo != null)
				{
					try
					{
						tapi.deleteObject(mo,false,false);
					}
					catch(Exception e)
					{}
				}
			}
			else
			{
				try
				{
					CAMDBUtil.deleteAttributesOfResource(resid);
				}
				catch (Exception exp)
				{
					System.out.println("SAP_CCMS : Error occured while deleting custom attributes for CCMS monitor with resource id "+resid+". Error message  : "+exp.getMessage());
					exp.printStackTrace();
				}
			}

			DataCollectionControllerUtil.deleteMO(String.valueOf(resid), todel, true, isMonitorDeleted);
			// A mapping row exists when the check returns a value above -1; only then is the
			// credential mapping removed.
			if (cmObj.checkResIDInMappingTable(resid) > -1)
			{
           		cmObj.removeFromMapping(String.valueOf(resid));
       		}
       		// An SAP-CCMS monitor also has a collector registered under its resid in the URL
       		// monitor instances map; it is removed from the URLMonitor scheduler and then from the
       		// map.
       		if(type.equals("SAP-CCMS"))
       		{
				SAPCCMSDataCollector ccmsd =(SAPCCMSDataCollector)AMUrlMonitorProcess.instances.get(String.valueOf(resid));
				Scheduler schedular = Scheduler.getScheduler("URLMonitor");
				schedular.removeTask(ccmsd);
				AMUrlMonitorProcess.instances.remove(String.valueOf(resid));
			}
			
		}
		catch(Exception ex)
		{
			AMLog.fatal("Exception while deleting SAP monitor", ex);
			ex.printStackTrace();
			toret = false;
		}
		AMLog.debug("ScheduleSAPDataCollection : Deletion completed for resourceid : "+resid+" after "+(System.currentTimeMillis()-t1)+" ms. Status Message : "+toret);
		return toret;
	}
		
	/**
	 * Performs no connection check: every call returns authentication passed with a success
	 * message, whatever the input properties.
	 */
	public Properties CheckAuthentication(Properties properties)
	{
		Properties toreturn = new Properties();
		toreturn.setProperty("authentication","passed");
		toreturn.setProperty("error","Monitoring Initiated Successfully.");
		return toreturn;
	}
	
	/**
	 * Does nothing when the trace folder is missing. Otherwise, for each job id, it deletes every
	 * file whose name starts with SAP_JobTrace_ followed by that id, and ignores the result of
	 * each delete.
	 */
	public void deleteTraceFiles(List jobidlist) {
		String dirname=SAPUtil.SAP_TRACE_FILES;
		File dir= new File(dirname);
		if (dir.isDirectory()) {
			String[] filelist=dir.list();
			for(int i=0;i<jobidlist.size();i++) {
			
				for(int j=0;j<filelist.length;j++) {
				 if(filelist[j].startsWith("SAP_JobTrace_"+jobidlist.get(i))){
					File delfile=new File(dirname+File.separator+filelist[j]);
					delfile.delete();
				}
			}
			}
		}
	}
	
}
