/*
 * Starts the WebService_Monitor scheduler. On a server that is not the admin server, it also
 * starts a thread that waits a minute, adds columns to the WSM tables and starts one
 * WSMDataCollector for each Web Service managed object. Each collector is recorded in
 * datacollectorMap under its resource id, where DeleteWSMMonitor finds and removes it.
 */
package com.adventnet.appmanager.server.wsm.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.util.RunProcessInterface;

import java.sql.ResultSet;
import java.util.Hashtable;

public class WSMProcess implements RunProcessInterface
{

	/**
	 * Maps boxed int resource ids to their WSMDataCollector. It is read and written both by the
	 * starter thread and by monitor deletion.
	 */
	public static Hashtable datacollectorMap = new Hashtable();
	
	private boolean isInitialized = false;

	AMConnectionPool pool = AMConnectionPool.getInstance();

	public void callMain(String[] strings)
	{
		try
		{
			Scheduler s = Scheduler.createScheduler("WebService_Monitor");
			
			s.start();
			// The admin server runs the scheduler but starts no collectors.
			if ( !EnterpriseUtil.isAdminServer() )
			{
				Thread t = new Thread(new DataCollectionStarter(),"WSMDataCollectionStarter");
				t.start();

			}
			// Stays false if creating or starting the scheduler threw.
			isInitialized = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public boolean isInitialized()
	{
		return isInitialized;
	}

	public void shutDown()
	{

	}

	class DataCollectionStarter implements Runnable
	{

		public void run()
		{
			System.out.println("WSMProcess : Inside data collection starter");
			ResultSet rs = null;
			try
			{
				// Waits 60 seconds before changing tables or reading monitors.
				Thread.sleep(60 * 1000);
				alterWSMTables();
				String query = "select resourceid from AM_ManagedObject where type='Web Service'";
				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next())
				{
					int resid = rs.getInt("resourceid");
					// a monitor added in the minute before already has its collector
					if (datacollectorMap.containsKey(resid))
					{
						continue;
					}
					WSMDataCollector dc = new WSMDataCollector(resid);
					dc.start();
					datacollectorMap.put(resid, dc);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}finally{
				AMConnectionPool.closeResultSet(rs);
			}
		}
	}
	private void alterWSMTables()
	{
		try
		{
			// The three calls share one try, so a failure skips the remaining ones.
			DBUtil.addColumn("AM_WSM_Config", "HEADERS", "VARCHAR", "1000", "DEFAULT ''");
			DBUtil.addColumn("AM_WSM_Config", "TOKENS", "VARCHAR", "1000", "DEFAULT ''");
			DBUtil.addColumn("AM_WSM_Instance", "XSLTINPUT", "TEXT", null, null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
