/*
 * Handles the CAM side of a monitor's life cycle. It stores extra MX4J or SNMP connection details
 * and schedules the job, checks that an SNMP device answers before it is added, and stops the job
 * and removes stored rows on delete. Scheduling writes through CAMDBUtil and then calls
 * CAMServerUtil.checkAndScheduleCAMJob. Deletion takes the job out through
 * CAMServerUtil.removeCAMJob before cleaning tables and topology. Properties are logged through
 * EnterpriseUtil.temporaryProperties on a clone, so that call does not act on the caller's object.
 */
package com.adventnet.appmanager.cam;

import com.adventnet.appmanager.cam.jmx12.CAMJMX12Util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DiagnosticsUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class CAMDataCollectionController implements AMDCInf
{	
	public CAMDataCollectionController()
	{
	}

	/**
	 * Stores the extra MX4J or SNMP details of the resource and schedules its data collection job.
	 */
	public boolean ScheduleDataCollection(Properties p)
	{
            try{
		// A missing id only logs and returns false; an id with no resourceType throws at
		// type.equals and is caught below, which also returns false.
		String resID = p.getProperty("id");
		String type = p.getProperty("resourceType");
		if(resID!=null)
		{
			if(type.equals("JMX1.2-MX4J-RMI"))
			{
				String jndiurl = "/jmxconnector";
				if(p.getProperty("jndiurl")!=null)
				{
					jndiurl= p.getProperty("jndiurl");
				}
				String jmxurl=null;	
				if(p.getProperty("jmxurl")!=null)
				{
					jmxurl = p.getProperty("jmxurl");
				}
				// MX4J details are written from the whole property set under the parsed id; a
				// non-numeric id throws, so the method returns false.
				CAMDBUtil.addExtraMX4JInfo(Integer.parseInt(resID),p);
			}
			else if(type.indexOf("SNMP")!= -1)
			{
				// Any type containing SNMP takes this branch, e.g. SNMP:161.
				AMLog.debug	("Properties in CAMDataCollectionController - before adding to AM_SNMP_EXT_INFO ===> "+ EnterpriseUtil.temporaryProperties((Properties)p.clone()));
                PreparedStatement ps = null;
                try
                {
                    // Old rows are deleted first, so re-adding a resource leaves a single set of
                    // SNMP details; a failure here is only printed, and scheduling still runs.
                    ps = AMConnectionPool.getPreparedStatement("delete from AM_SNMP_EXT_INFO where RESOURCEID=?");
                    ps.setLong(1,AMSecurityUtil.parseLong(resID));
                    AMConnectionPool.executeUpdateStmt(ps);
                    CAMDBUtil.addExtraSNMPInfo(Integer.parseInt(resID),p);
                }
                catch (Exception e) 
                {
                    e.printStackTrace();
                    
                }
                finally
                {
                    AMConnectionPool.closePreparedStatement(ps);
                }
			}
			// For the MX4J, SNMP and any other type alike, the job scheduler's answer is the
			// method's result.
			return CAMServerUtil.checkAndScheduleCAMJob(Integer.parseInt(resID));
		}
		else
		{
			AMLog.debug("CAM : Did not get the resource id. Data Collection could not be started. Properties : "+EnterpriseUtil.temporaryProperties((Properties)p.clone()));
		}
            }
            catch(Exception e)
            {
                AMLog.debug("CAM : Error occured. Properties "+EnterpriseUtil.temporaryProperties((Properties)p.clone()),e);
            }
	
		return false;
	}
	/**
	 * Sets authentication to passed by default and tests only SNMP:161 resources (any case), so
	 * other types always come back passed; the same Properties object is changed and returned.
	 */
	public Properties CheckAuthentication(Properties p){
	p.setProperty("authentication","passed");
	    if(p.getProperty("resourceType", "").equalsIgnoreCase("SNMP:161")){
		HashMap hMap = DiagnosticsUtil.isSNMPDeviceRunning(p);
		boolean isSnmpRunning = Boolean.parseBoolean((String)hMap.get("isRunning"));
		if(!isSnmpRunning){
		    // A missing SNMPVERSION is treated as V1V2 when wording the error.
		    String snmpVersion = p.getProperty("SNMPVERSION","V1V2");
		    p.setProperty("authentication","failed");
		    String errorMessage = DiagnosticsUtil.getReadableSNMPErrorMessage((String)hMap.get("errorString"),snmpVersion);
		    // The error text is HTML-encoded, so it can be placed in a page as plain text.
		    p.setProperty("error",AMSecurityUtil.encodeHTML(errorMessage));
		}
		}
		return p;
	    }

	/**
	 * Stops the resource's job and deletes its stored rows. Returns false only when no job exists
	 * on a non-admin server. A later failure is logged and still returns true; otherwise the
	 * result of DataCollectionControllerUtil.deleteMO is returned.
	 */
	public boolean deleteDataCollection(int resourceid,Properties p)
	{
            try{ 
		
		AMConnectionPool.getInstance();
		Map agentInfo = CAMDBUtil.getAMMOInfoFromAMMO(resourceid);
		String resourcename = (String)agentInfo.get("RESOURCENAME");
		String type = (String)agentInfo.get("TYPE");
		// On an admin server a missing job does not stop the cleanup below.
		CAMJob camJ = CAMServerUtil.removeCAMJob(resourceid);
		if(camJ!=null)
		{
			camJ.stopJob();
		}
		else
		{
		    AMLog.debug("CAM : Delete monitor instance - camJ " + camJ + " Resource : "+resourceid+" "+EnterpriseUtil.temporaryProperties((Properties)p.clone()));
                    
                    if(!EnterpriseUtil.isAdminServer())
                    {
                        return false;
                    }
                }
		// Only the exact type SNMP has its extra rows removed here; types such as SNMP:161 skip
		// this branch.
		if(type.equals("SNMP"))
		{
			AMConnectionPool.executeUpdateStmt("delete from AM_SNMP_EXT_INFO where RESOURCEID="+resourceid); 	
		}
		else if(type.equals("JMX1.2-MX4J-RMI"))
		{
			// Notification listeners are removed before the MX4J rows; on a managed server the
			// same delete is also written to the update file.
			CAMJMX12Util.deleteJMXNotifications(CAMDBUtil.getJMXNotificationListenersForResource(resourceid));
			AMConnectionPool.executeUpdateStmt("delete from AM_MX4J_EXT_INFO where RESOURCEID="+resourceid);
			if(EnterpriseUtil.isManagedServer())
                    {
                        EnterpriseUtil.addUpdateQueryToFile("delete from AM_MX4J_EXT_INFO where RESOURCEID="+resourceid);
                        
                }
			AMConnectionPool.executeUpdateStmt("delete from AM_RESOURCECONFIG where RESOURCEID="+resourceid);
		}
                // Read before the attribute rows are removed, then passed on to deleteMO at the
                // end.
                boolean isMonitorDeleted = DBUtil.isValidMonitorType(type);
		CAMDBUtil.deleteCA(resourceid);//CustomAttribute Values
		CAMDBUtil.deleteAttributesOfResource(resourceid);//Attributes
		AMConnectionPool.executeUpdateStmt("delete from AM_ManagedObjectDataCollectionInfo  where RESOURCEID="+resourceid);
                //For launch in context related
		try
		{
			// Looks the topology object up by resource name; any failure from here on is printed
			// and returns true without calling deleteMO.
			TopoAPI tapi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
			InetService mo = (InetService)tapi.getByName(resourcename);
			if(mo!=null)
			{
				tapi.deleteObject(mo,false,false);
			}
			Vector mos = new Vector();
			mos.add(String.valueOf(resourceid));
                            return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid),mos,true, isMonitorDeleted);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return true;
		}
            }

            catch(Exception e)
            {
            AMLog.warning("CAM : Error occured cleaning data of resource. Properties - "+EnterpriseUtil.temporaryProperties((Properties)p.clone()),e);
            }

            return true;
	}
}
