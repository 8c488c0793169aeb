/*
 * Wraps a ScheduledThreadPoolExecutor so diagnostics can be scheduled, replaced and removed by
 * name. scheduleAtFixedRate validates the name, compatibility, runnable and timing, then calls
 * remove to drop any task already under that name. It then schedules the runnable and records it
 * in diagonisticsMap and its future in diagVsSchedule. remove uses both maps to take a task out of
 * the executor queue.
 */
package com.calvodex.appmanager.diagnostics.activitymanager;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.calvodex.appmanager.diagnostics.Exception.DiagnosticsException;
import com.calvodex.appmanager.diagnostics.runnable.DiagnosticsRunnableInterface;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DiagnosticsThreadPoolExecutor 
{
	private ScheduledThreadPoolExecutor schThreadPoolExecutor = null;
	/**
	 * Live map returned by getAllScheduledDiagnostics; callers read it directly to test or look up
	 * scheduled names.
	 */
	public  HashMap<String, DiagnosticsRunnableInterface> diagonisticsMap = new HashMap<String, DiagnosticsRunnableInterface>();
	/**
	 * Static, so the futures are shared by every instance, unlike the per-instance runnable map.
	 */
	private static Map <String,ScheduledFuture<?>> diagVsSchedule = new HashMap <String,ScheduledFuture<?>>();
	private static final long MAX_TASK_COUNT = 100;
	
	public DiagnosticsThreadPoolExecutor(int corePoolSize)
	{
		super();
		schThreadPoolExecutor = new ScheduledThreadPoolExecutor(corePoolSize);
		// With these policies shutdown discards periodic and delayed tasks, and a cancelled future
		// leaves the queue at once, which remove relies on.
		schThreadPoolExecutor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
		schThreadPoolExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
		schThreadPoolExecutor.setRemoveOnCancelPolicy(true);		
	}
	
	private DiagnosticsThreadPoolExecutor()
	{		
	}

	/**
	 * Returns true when nothing is registered under the name, so scheduling can go ahead; a null
	 * or blank name throws.
	 */
	public boolean remove(String diagonisticName) throws Exception
	{
		boolean toReturn = true;
		if(diagonisticName!=null && !diagonisticName.trim().equals("") && isValidDiagonistic(diagonisticName))
		{
			if(diagonisticsMap.containsKey(diagonisticName))
			{
				DiagnosticsRunnableInterface diagRunnable = diagonisticsMap.get(diagonisticName);
				if(diagRunnable != null)
				{
					// The queue holds the scheduler's future wrappers, so removing the plain
					// runnable may find nothing; cancelling the stored future without interrupting
					// a running pass then takes it out.
					toReturn = schThreadPoolExecutor.remove(diagRunnable);
					if(!toReturn)
					{
						ScheduledFuture<?> task = diagVsSchedule.get(diagonisticName);
						if(task != null)
						{
							toReturn = task.cancel(false);
						}
					}
				}
				// Both entries are dropped even when neither removal nor cancel succeeded; then
				// scheduleAtFixedRate skips scheduling and returns null.
				diagonisticsMap.remove(diagonisticName);
				diagVsSchedule.remove(diagonisticName);
				
				AMLog.debug("[SELF MONITORING] ["+diagonisticName+"] removing diagnostic : "+toReturn+" Scheduler tasks : "+getTaskCount());
			}
		}
		else
		{
			throw new Exception(new StringBuffer("DiagonisticsThreadPoolExecutor: Invalid diagonistic name passed ").append(diagonisticName).toString());
		}	
		return toReturn;
	}
	
	public ScheduledFuture scheduleAtFixedRate(String diagonisticName,DiagnosticsRunnableInterface diagRunnable,long initialDelay,long period,TimeUnit unit) throws Exception
	{
		ScheduledFuture temp =null;
		if(diagonisticName!=null && !diagonisticName.trim().equals("")&& isValidDiagonistic(diagonisticName))
		{
			if(!isCompatible(diagonisticName)){
				throw new DiagnosticsException("Diagnostic '"+diagonisticName+"' is not compatible with current server or DB type");
			}
		}
		else
		{
			throw new DiagnosticsException("DiagonisticsThreadPoolExecutor: Invalid diagonistic name passed "+diagonisticName);
		}
		if(diagRunnable==null )
		{
			throw new DiagnosticsException(new StringBuffer("DiagonisticsThreadPoolExecutor: Invalid diagonistic runnable object passed ").append(diagRunnable).toString());
		}		
		// Zero passes this check, but ScheduledThreadPoolExecutor.scheduleAtFixedRate itself
		// throws IllegalArgumentException for a period of zero or less.
		if(unit==null || initialDelay<0 || period<0)
		{
			throw new DiagnosticsException(new StringBuffer("DiagonisticsThreadPoolExecutor: Invalid arguments passed initialDelay-").append(initialDelay).append(", period-").append(period).append(",TimeUnit-").append(unit).toString());
		}
		
		if(remove(diagonisticName))
		{
			temp = schThreadPoolExecutor.scheduleAtFixedRate(diagRunnable, initialDelay, period, unit);
			diagonisticsMap.put(diagonisticName,diagRunnable);
			diagVsSchedule.put(diagonisticName,temp);
			AMLog.debug("[SELF MONITORING] ["+diagonisticName+"] is scheduled : Scheduler task status :"+getTaskCount());
		}
		return temp;
	}
	
	private boolean isTaskCountWithinMaxLimit()
	{		
		return schThreadPoolExecutor.getTaskCount()<MAX_TASK_COUNT;
	}
	
	private boolean isValidDiagonistic(String diagonisticName)
	{
		return true;
	}
	
	public void shutDown()
	{
		schThreadPoolExecutor.shutdown();
		diagonisticsMap.clear();
		
	}
	public HashMap<String, DiagnosticsRunnableInterface> getAllScheduledDiagnostics()
	{
		return diagonisticsMap;
	}
	
	/**
	 * Returns the counters as the map's toString, for example {Tasks=3, Active=0, Completed=12,
	 * QueueSize=3}; key order follows HashMap iteration.
	 */
	public  String getTaskCount()
	{
		Map<String,String> map = new HashMap<String,String>();
		map.put("Tasks", String.valueOf(schThreadPoolExecutor.getTaskCount()));
		map.put("Active", String.valueOf(schThreadPoolExecutor.getActiveCount()));
		map.put("Completed", String.valueOf(schThreadPoolExecutor.getCompletedTaskCount()));
		map.put("QueueSize", String.valueOf(schThreadPoolExecutor.getQueue().size()));		
		return map.toString();		
	}
	
	/**
	 * Check whether given diagnostic is compatible for current server or DB type
	 */
	public boolean isCompatible(String diagnosticName)
	{
		// Null is never compatible; SYNCINGDELAY needs the admin server, and DBFILESIZE or
		// DBLOGSIZE need an MSSQL database, while every other name passes.
		boolean toReturn = true;
		if(diagnosticName == null) {
			return false;
		}
		
		if(!EnterpriseUtil.isAdminServer() && "SYNCINGDELAY".equals(diagnosticName)) {
			return false;
		}
		
		if(!DBQueryUtil.isMssql() && ("DBFILESIZE".equals(diagnosticName) || "DBLOGSIZE".equals(diagnosticName))) {
			return false;
		}
		return toReturn;	
	}
}
