/*
 * Keeps one process-wide handler that turns data-collection properties into CollectData records,
 * stores them through base-class methods and starts polling for active ones. Each scheduled record
 * gets one PerformDataCollection task keyed by resource name and component, and those tasks come
 * back through scheduleTask to run on this handler's "DataCollection" scheduler. A table maps
 * "resourceType\tcomponentName" to a collector instance, which polling tasks read back through
 * getDataCollectionInterface.
 */
package com.adventnet.nms.applnfw.datacollection.server;

import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import com.adventnet.nms.util.NmsUtil;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class ApplnDataCollectionHandler extends AbstractApplnDataCollectionHandler implements RegionalDataCollectionAPI
{
	/**
	 * Lazily filled by getInstance.
	 */
	private static ApplnDataCollectionHandler handler = null;
	private Scheduler dataCollectionScheduler = null;

	//key is resource type and component name, value is the ApplnDataCollectionInf instance
	private Hashtable applnVsDcClass = null;

	private ApplnDataDelete dcDelete = null;


	/**
	 * The scheduler is created and started, and the collector table built, before the
	 * ScheduleApplnDataCollection thread is started with this handler.
	 */
	private ApplnDataCollectionHandler() throws RemoteException
	{
		dataCollectionScheduler = Scheduler.createScheduler("DataCollection");
		dataCollectionScheduler.start();
		applnVsDcClass = new Hashtable();

		DefaultApplnDataObserver observer = new DefaultApplnDataObserver();
		registerApplnDataObserver(observer);
		dcDelete = ApplnDataDelete.getInstance();
		new ScheduleApplnDataCollection(this).start();
	}

	/**
	 * Creates the handler on first call. If the constructor throws RemoteException, the trace is
	 * printed, null is returned and the next call tries again.
	 */
	public static ApplnDataCollectionHandler getInstance()
	{
		if(handler == null)
		{
			try
			{
				handler = new ApplnDataCollectionHandler();
			}
			catch(RemoteException re)
			{
				re.printStackTrace();
			}
		}
		return handler;
	}

	/**
	 * History rows are removed only for records whose storeData flag is set.
	 */
	public void deleteFromHistoryTables(CollectData data)
	{
		if(data.getStoreData())
		{
			dcDelete.deleteFromHistoryTables(data);
		}
	}

	public void updateResourceTypeApplnClassMap(ApplnData applnData, CollectData colData)
	{
		if(colData.getStoreData())
		{
			dcDelete.updateResourceTypeApplnClassMap(colData.getResourceType(), applnData.getClass().getName());
		}
	}

	@Override
	public void scheduleTask(Runnable  runnable ,java.util.Date startTime)
	{
		dataCollectionScheduler.scheduleTask(runnable ,startTime);
	}

	public java.util.ArrayList addDataCollection(String target, java.util.Properties dataProps)
	{
		return addDataCollection(target, dataProps, null);
	}

	/**
	 * Returns null when target or properties are null. Otherwise returns one
	 * "resourceName\tcomponentName" string per parsed record. If the parser throws, the exception
	 * is printed and an empty list is returned.
	 */
	public java.util.ArrayList addDataCollection(String target, java.util.Properties dataProps, java.util.Vector  addedDataCollection)
	{
		ArrayList addedObjects = new ArrayList();
		try
		{
			if(target == null || dataProps == null)
			{
				return null;
			}
			ArrayList dcObjects  = ApplnDataCollectionParser.getInstance().getDataCollectionObjects(target, dataProps, addedDataCollection);

			for(int i=0; i < dcObjects.size(); i++)
			{
				CollectData data = (CollectData)dcObjects.get(i);
				// With isServerAgent set to "true", every parsed record is made inactive, so it is
				// stored but never scheduled below.
				boolean isAgentMonitor=Boolean.parseBoolean(dataProps.getProperty("isServerAgent","false"));
				if(isAgentMonitor){
					data.setActive(false);
					ApplnLogManager.APPLNOUT.log("Setting the active in CollectData to false for "+data.getTargetAddress()+"-"+data.getResourceType(),1);
				}
				data.getKey();

				try
				{
					addCollectData(data);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				// Listed even when addCollectData threw for this record.
				addedObjects.add(data.getResourceName()+"\t"+data.getComponentName());
				if(data.getActive())
				{
					scheduleDataCollection(data);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return addedObjects;
	}

	public void scheduleDataCollection(CollectData data)
	{
		scheduleDataCollection(data, true);
	}

	/**
	 * Makes sure a collector exists for the record's type and component, then starts a polling
	 * task unless one is already listed for the resource.
	 */
	public void scheduleDataCollection(CollectData data, boolean performImmediate)
	{
		String resourceType = data.getResourceType();
		String componentName = data.getComponentName();
		String dcClass = data.getDcClass();

		boolean registered = false;

		// Example: for key "A\tB" with no entry, if another key already holds an instance whose
		// class name equals dcClass, that instance is shared. Otherwise a new one is built and
		// initialized with the record's XML name. If that fails, no entry is stored and the
		// polling task later finds null.
		if(!applnVsDcClass.containsKey(resourceType+"\t"+componentName))
		{
			// reuse an already created instance of the same data collection class
			Enumeration enu = applnVsDcClass.elements();
			while(enu.hasMoreElements())
			{
				ApplnDataCollectionInf dc = (ApplnDataCollectionInf)enu.nextElement();
				String className = dc.getClass().getName();

				if(dcClass.equals(className))
				{
					registered = true;
					applnVsDcClass.put(resourceType+"\t"+componentName,dc );
					break;
				}
			}

    		if(!registered)
    		{
    			try
    			{
		    		ApplnDataCollectionInf dc = (ApplnDataCollectionInf)Class.forName(dcClass).newInstance();
    				dc.initialize(data.getDcXmlName());

    		    	applnVsDcClass.put(resourceType+"\t"+componentName, dc);
    			}
    			catch(Exception ex)
    			{
    				ex.printStackTrace();
    			}
    		}
		}
		// Scheduling is skipped only when the "Product Name" setting equals one specific product
		// and the component is not MSSQL. When the setting is unset, scheduling goes ahead.
		if(NmsUtil.GetString("Product Name")==null||!NmsUtil.GetString("Product Name").equals("SQLDBManager Plus")|| data.getComponentName().equals("MSSQL"))
    	{

		try
		{
			int interval = data.getPollInterval();
			// At most one task per resource name and component is created here. An already
			// scheduled task keeps running and picks up the new interval on its next run.
			if(!PerformDataCollection.getScheduledList().contains(data.getResourceName()+"\t"+data.getComponentName()))
			{
				new PerformDataCollection(data.getResourceName(), data.getComponentName(), interval, performImmediate);
			}
			ApplnLogManager.APPLNOUT.log(ApplnMonitorUtil.getString("NonSnmp Data Collection started for ")+data.getTargetAddress()+"-"+data.getResourceType(),1);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		}//end Product Name check
	}

	/**
	 * Starts an immediate polling task without registering a collector instance, so the task
	 * relies on an existing table entry.
	 */
	public void scheduleDataCollection(String resourceName, String componentName, int pollInterval)
	{

			if(!PerformDataCollection.getScheduledList().contains(resourceName+"\t"+componentName))
			{
				new PerformDataCollection(resourceName, componentName, pollInterval, true);
			}
	}


	/**
	 * A missing "active" property counts as false. When active is true, "configured" is also set
	 * to "true". If no record is found, the resulting exception is printed and false is returned.
	 */
	public boolean modifyDataCollection(String resourceName , String componentName, java.util.Properties modifiedProp)
	{
		boolean modified = false;
		try
		{
			CollectData data = getCollectData(resourceName, componentName);
			boolean active = Boolean.valueOf(modifiedProp.getProperty("active", "false")).booleanValue();
			if(active)
			{
				modifiedProp.setProperty("configured", String.valueOf(active));
			}
			data.setProperties(modifiedProp);
			modified = updateCollectData(data);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return modified;
	}

	/**
	 * Returns true once the save succeeds, even if scheduling or observer notification then
	 * throws. Observers are notified with code 2.
	 */
	public boolean updateCollectData(int type, CollectData data) throws RemoteException
	{
		boolean updated = false;

		if(data != null)
		{
			try
			{
				applnAPI.updateCollectData(data);
				updated = true;
				if(data.getActive())
				{
					scheduleDataCollection(data);
				}
				notifyCollectDataObservers(2, data);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return updated;
	}

	@Override
	public boolean updateCollectData(CollectData data) throws RemoteException
	{
		return updateCollectData(2, data);
	}

	public boolean deleteDataCollection(String resourceName, String componentName)
	{
		boolean deleted = false;
		try
		{
			CollectData data = getCollectData(resourceName, componentName);
			deleted = deleteCollectData(data);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return deleted;
	}

	/**
	 * Uses code 3, where updates use code 2.
	 */
	public boolean deleteCollectData(CollectData data) throws RemoteException
	{
		return deleteCollectData(3, data);
	}

	/**
	 * Returns null for a key with no registered collector.
	 */
	@Override
	public ApplnDataCollectionInf getDataCollectionInterface(String key)
	{
		return (ApplnDataCollectionInf)applnVsDcClass.get(key);
	}
}
