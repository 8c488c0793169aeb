/*
 * Records availability and health for every resource of type HAI into AM_ManagedObjectData on a
 * fixed poll cycle, then flags resources in a resource id range as under maintenance. A single
 * instance schedules itself on the "main" scheduler when first built, and each run reschedules the
 * next one from its finally block. On the admin server, two result sets are read and merged in
 * memory per resource, and rows are inserted one at a time. Otherwise a single insert-select
 * builds the same five columns in the database. The isEnabled flag, cleared by destroy, is the
 * only way the cycle stops.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HADataCollector implements Runnable
{
	/**
	 * Time of the first scheduled run; it is not updated for later runs.
	 */
	private long datacollectiontime=0l; 
    private Scheduler schedular=null;
	/**
	 * Poll interval in milliseconds: 5*60*1000 = 300000, which is five minutes.
	 */
	private long pollinterval=5*60*1000l; 
	private boolean isEnabled=true;
	private static Hashtable urlmonitors=new Hashtable();
	private static HADataCollector dc=null;
	
	/**
	 * The first collection runs one poll interval after construction, not at once.
	 */
	private HADataCollector()
	{
		datacollectiontime=System.currentTimeMillis()+pollinterval;
		schedular = Scheduler.getScheduler("main");
		schedular.scheduleTask(this,  datacollectiontime);
	}
    
    
    /**
     * Creates the instance, and so starts the schedule, on the first call; later calls return the
     * same object.
     */
    public static HADataCollector getHADataCollector()
    {
        if(dc==null)
        {
        	dc=new HADataCollector();
        }
        return dc;
    }
    
    /**
     * When disabled, run returns without collecting, and because rescheduling happens only inside
     * collectStatistics, no further runs are queued.
     */
    public void run()
	{
    	if( isEnabled ) 
		{
	    	System.currentTimeMillis();
	  	 	collectStatistics();
		}
	}
	
	private void collectStatistics()
	{
      ResultSet rs=null;
      try
      {
        Map data=new HashMap();
        long collectiontime = System.currentTimeMillis();
        // Alert category values that the queries match against, one for availability and one for
        // health.
        int availid=17;
        int healthid=18;
        if(EnterpriseUtil.isAdminServer)
        {
          // A resource with no matching alert, or with severity 5, gets availability 1; any other
          // severity gives 0.
          String availquery="select "+ 
                          " resourceid,"+
                          "case COALESCE(severity,5) when 5 then 1 ELSE 0 END as availability,"+collectiontime+" "+
                          " from AM_ManagedObject left outer join Alert on category='"+availid+"' and "+
                          " source = resourceid where type='HAI' order by resourceid";
                          try
                          {
                            rs=AMConnectionPool.executeQueryStmt(availquery);
                            while(rs.next())
                            {
                              String rid=String.valueOf(rs.getLong("resourceid"));
                              String aid=String.valueOf(rs.getLong("availability"));
                              List a1=new ArrayList();
                              a1.add(rid);
                              a1.add(aid);
                              a1.add(""+collectiontime);
                              // With the outer join, a resource can appear on several rows; only
                              // its first row is kept. The list holds resource id, availability
                              // and collection time, in that order.
                              if(!data.containsKey(rid))
                              {
                                data.put(rid,a1);
                              }
                            }
                          }
                          catch(Exception e)
                          {
                            AMLog.info("HADataCollector.collectStatistics() error occured while executing availquery");
                            e.printStackTrace();
                          }
                          finally
                          {
                            AMConnectionPool.closeResultSet(rs);
                          }
                          
                          String healthquery="select "+
                                          " resourceid,"+
                                          "COALESCE(severity,5) as health ,"+collectiontime+" "+
                                          " from AM_ManagedObject left outer join Alert on category='"+healthid+"' and "+
                                          " source = resourceid where type='HAI' order by resourceid";
                                          try
                                          {
                                            rs=AMConnectionPool.executeQueryStmt(healthquery);
                                            while(rs.next())
                                            {
                                              String rid=String.valueOf(rs.getLong("resourceid"));
                                              // The health value becomes the fourth element of the
                                              // list built above.
                                              String hid=String.valueOf(rs.getLong("health"));
                                              // health is only added for resources found by the availability query
                                              if(data.containsKey(rid))
                                              {
                                                List a2=(List)data.get(rid);
                                                a2.add(hid);
                                                data.put(rid,a2);
                                              }
                                            }
                                          }
                                          catch(Exception e)
                                          {
                                            AMLog.info("HADataCollector.collectStatistics() error occured while executing healthquery");
                                            e.printStackTrace();
                                          }
                                          finally
                                          {
                                            AMConnectionPool.closeResultSet(rs);
                                          }
                                          
                                          
                                          Collection c = data.keySet();
                                          Iterator itr = c.iterator();
                                          while (itr.hasNext()) 
                                          {
                                            String resid=itr.next().toString();
                                            List a3=(List)data.get(resid);
                                            // The list indexes follow the order set above: 1 is
                                            // availability, 2 is collection time, 3 is health.
                                            String avail=a3.get(1).toString();
                                            long ctime=Long.parseLong(a3.get(2).toString());
                                            int restime=-1;
                                            try
                                            {
                                              // A resource that got no health value has only three
                                              // elements, so this lookup throws; the error is
                                              // logged and that resource's row is skipped while
                                              // the loop goes on.
                                              String heal=a3.get(3).toString();
                                              // Columns are resource id, availability, health, a
                                              // response time of -1, and collection time.
                                              AMConnectionPool.executeUpdateStmt("insert into AM_ManagedObjectData values("+resid+","+avail+","+heal+","+restime+","+ctime+")");
                                            }
                                            catch(Exception e)
                                            {
                                              AMLog.info("HADataCollector.collectStatistics() error occured for resid : "+resid+"and data is :"+a3);
                                              e.printStackTrace();
                                            }
                                          }
        }
        else
        {
          PreparedStatement ps = null;
          try
          {
            // HAIDs of groups with GROUPTYPE 1021 or 1022 are kept out of the insert.
            List<String> innoDBResList = DBUtil.getRowsForSingleColumn("SELECT HAID FROM AM_HOLISTICAPPLICATION WHERE GROUPTYPE IN (1021,1022)");
            String healthinsert="insert into AM_ManagedObjectData select resourceid,case COALESCE(Alert_Availability.severity,5) when 5 then 1 ELSE 0 END,COALESCE(Alert_Health.severity,5) as HEALTH,-1,"+collectiontime+" from AM_ManagedObject "+
                                "left outer join Alert Alert_Health on Alert_Health.source=resourceid and Alert_Health.category='"+healthid+"' left outer join Alert Alert_Availability on Alert_Availability.source=resourceid and Alert_Availability.category='"+availid+"' where type='HAI'";

            // The NOT IN clause is added only when there are ids to exclude; its placeholder count
            // equals the list size.
            if(innoDBResList.size() > 0)
            {
              healthinsert += " AND RESOURCEID "+DBQueryUtil.getNotInPreparedStmt(innoDBResList.size());
            }
            ps = AMConnectionPool.getPreparedStatement(healthinsert);
            for(int i=0 ; i<innoDBResList.size(); i++)
            {
              // Placeholders are bound from 1, in list order, to match the clause built above.
              ps.setLong(i+1, Long.parseLong(innoDBResList.get(i)));
            }
            // This branch has no catch, so a failure here skips the maintenance update and falls
            // through to the outer handler.
            AMConnectionPool.executeUpdateStmt(ps);
          }
          finally
          {
            AMConnectionPool.closeStatement(ps);
          }
        }
        // Runs after either branch, but only if no exception escaped the collection step.
        invokeMGMaintenanceUpdater();
        
      }
      catch(Exception ee)
      {
        ee.printStackTrace();
      }
      finally
      {
        // Rescheduling sits in finally so a failed run still queues the next one, one interval
        // after this run ends.
        schedular.scheduleTask(this, System.currentTimeMillis() + pollinterval);
      }
	}
	
	/**
	 * Takes effect at the next scheduled run, not during a run in progress.
	 */
	public void destroy()
	{
		isEnabled = false;
	}
	
	public void invokeMGMaintenanceUpdater()
	{
		// The admin server checks ids below EnterpriseUtil.RANGE; any other server checks ids
		// above it.
		String rangeCondition = " > "+EnterpriseUtil.RANGE;
		if(EnterpriseUtil.isAdminServer){
			rangeCondition = " < "+EnterpriseUtil.RANGE;
		}
		String selMGQuery = "select RESOURCEID from AM_ManagedObject where TYPE='HAI' and RESOURCEID "+rangeCondition;
		ResultSet rs = null;
		AMConnectionPool acp = AMConnectionPool.getInstance();
		try		{
			rs = acp.executeQueryStmt(selMGQuery);
			while(rs.next())
			{
				// Each matching resource id is passed to underMaintenance in turn.
				DataCollectionControllerUtil.underMaintenance(rs.getString(1));
			}
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
	}
}
