/*
 * Static entry point for self-diagnostics scheduling, backed by one shared
 * DiagnosticsThreadPoolExecutor with five threads. startAllDiagonistics marks the scheduler
 * active, loads configurations through SelfDiagnosticUtil and schedules each managed diagnostic
 * not already present. Later schedule and reSchedule calls replace single diagnostics, and the
 * schedule overloads do nothing until that start has run. Each scheduling call ends in the
 * executor's scheduleAtFixedRate, which first drops any earlier task of the same name.
 */
package com.calvodex.appmanager.diagnostics.activitymanager;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.diagnostics.conf.DiagnosticsConf;
import com.calvodex.appmanager.diagnostics.constants.DiagnosticsConstants;
import com.calvodex.appmanager.diagnostics.runnable.DiagnosticsRunnable;
import com.calvodex.appmanager.diagnostics.runnable.DiagnosticsRunnableInterface;
import com.calvodex.appmanager.diagnostics.util.SelfDiagnosticUtil;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class DiagnosticsActivityManager implements DiagnosticsConstants
{	
	private static final int POOL_SIZE = 5;
	private static DiagnosticsThreadPoolExecutor diagThreadPoolExecutor = new DiagnosticsThreadPoolExecutor(POOL_SIZE);
	/**
	 * Set by startAllDiagonistics; schedule returns early while it is false.
	 */
	private static boolean isDiagSchedulerActive = false;
	
	/**
	 * Loads all diagnostic configurations and schedules every managed one
	 * that is not already scheduled.
	 */
	public static void startAllDiagonistics()
	{
		try
		{
			isDiagSchedulerActive = true;
			AMLog.debug("startAllDiagonistics");
			SelfDiagnosticUtil.getInstance().loadDBDetails();

			ArrayList<DiagnosticsConf> diagconfObjs = SelfDiagnosticUtil.getAllDiagConfObjects();
			for(DiagnosticsConf diagConf : diagconfObjs)
			{
				if(diagConf.isManaged())
				{
					if(isScheduled(diagConf.getDiagonisticName()))
					{
						continue;
					}
					// configured in minutes, scheduled in seconds
					long intialDelay = diagConf.getInitialDelay()*60L;
					long pollInterval=diagConf.getPollInterval()*60L;
					try
					{
						startDiagonistic(diagConf.getDiagonisticName(),new DiagnosticsRunnable(diagConf),intialDelay, pollInterval, TimeUnit.SECONDS);
					}catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * This method will stop all running Diagnostics
	 */
	public static void stopAllDiagonistics()
	{
		// After shutdown the underlying ScheduledThreadPoolExecutor rejects new tasks, and the
		// executor's policies drop queued periodic and delayed ones.
		getThreadPoolExecutorObj().shutDown();
	}
	
	/**
	 * 
	 * This method will start the diagnostics which will be executed with the INITIAL DELAY and PERIOD
	 * 
	 * @throws Exception 
	 */
	public static void startDiagonistic(String diagonisticName,DiagnosticsRunnableInterface diagRun
										,long initDelay,long period,TimeUnit unit) throws Exception
	{
		getThreadPoolExecutorObj().scheduleAtFixedRate(diagonisticName, diagRun, initDelay, period, unit);
	}
	
	/**
	 * 
	 * This method will remove the diagonistics(DiagnosticsRunnable) from the queue if present
	 * @throws Exception 
	 */
	public static void stopDiagonistic(String diagonisticName) throws Exception
	{
		getThreadPoolExecutorObj().remove(diagonisticName);		
	}
	
	public static DiagnosticsThreadPoolExecutor getThreadPoolExecutorObj()
	{
		return diagThreadPoolExecutor;
	}


	
	/**
	 * pollInterval is in minutes, and nothing changes when it equals the stored value. The
	 * replacement uses a freshly loaded configuration but the old initial delay. A name that is
	 * not scheduled makes the lookup null, and the resulting exception is only logged.
	 */
	public static void reSchedule(String diagName,long pollInterval)
	{
		DiagnosticsConf diag = null;
		DiagnosticsRunnable oldObj = null;
		try 
		{
			oldObj = (DiagnosticsRunnable)getThreadPoolExecutorObj().getAllScheduledDiagnostics().get(diagName);
			diag = oldObj.getDiagnosticsConf();
			long oldPollInterval = diag.getPollInterval();
			if(oldPollInterval != pollInterval)
			{			
				startDiagonistic(diagName,new DiagnosticsRunnable(SelfDiagnosticUtil.getDiagConfObject( diagName)),diag.getInitialDelay(), pollInterval, TimeUnit.MINUTES);
			}
			else
			{
				AMLog.debug("[SELF MONITORING] DiagnosticsActivityManager :: Reschecduling skipped for diagnostic "+diagName);
			}				
		} 
		catch (Exception e)
		{
			AMLog.debug("[SELF MONITORING] DiagnosticsActivityManager :: Exception while reschecduling diagnostic "+diagName+" with poll interval "+pollInterval+" :: Message : "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the managed flag from customStatus and schedules the diagnostic in minutes whatever
	 * that flag is, replacing any task of the same name.
	 */
	public static void schedule(String diagName,boolean customStatus)
	{
		DiagnosticsConf diagConf = null;
		try 
		{
			if(!isDiagSchedulerActive)
			{
				AMLog.debug("[SELF MONITORING] DiagnosticsActivityManager :: Schecduler is not active or not yet started");
				return;
			}
			diagConf = SelfDiagnosticUtil.getDiagConfObject(diagName);
			diagConf.setIsManaged(String.valueOf(customStatus));
			DiagnosticsRunnable runnableObj = new DiagnosticsRunnable(diagConf);
			startDiagonistic(diagName,runnableObj,diagConf.getInitialDelay(), diagConf.getPollInterval(), TimeUnit.MINUTES);			
		} 
		catch (Exception e)
		{
			AMLog.debug("[SELF MONITORING] DiagnosticsActivityManager :: Exception while schecduling diagnostic "+diagName);
			e.printStackTrace();
		}
	}

	public static void schedule(String diagName)
	{
		schedule(diagName, true);
	}
	
	/**
	 * Answers from the executor's name map, so a removed diagnostic, or any diagnostic after
	 * shutdown, reports false.
	 */
	public static boolean isScheduled(String diagName)
	{
		return getThreadPoolExecutorObj().getAllScheduledDiagnostics().containsKey(diagName);
	}
	
	public static String getTasksCount()
	{
		return getThreadPoolExecutorObj().getTaskCount();		
	}
	
	/**
	 * Check whether given diagnostic is compatible for current server or DB type
	 */
	public static boolean isCompatible(String diagnosticName)
	{
		return getThreadPoolExecutorObj().isCompatible(diagnosticName);
		
	}
}
