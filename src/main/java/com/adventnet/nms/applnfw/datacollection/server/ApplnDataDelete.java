package com.adventnet.nms.applnfw.datacollection.server;

import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Clears the stored history of a data collection entry. For each resource type it remembers the
 * ApplnData classes reported for it; the history table of such a class is the table named after the
 * class (the convention of the CollectData class and its CollectData table in
 * conf/DatabaseSchema.conf), keyed by RESOURCENAME and COMPONENTNAME.
 */
public class ApplnDataDelete
{
	private static ApplnDataDelete instance = null;

	// key is the resource type, value the list of ApplnData class names reported for it
	private Hashtable typeVsClasses = new Hashtable();

	private ApplnDataDelete()
	{
	}

	public static synchronized ApplnDataDelete getInstance()
	{
		if(instance == null)
		{
			instance = new ApplnDataDelete();
		}
		return instance;
	}

	/**
	 * Repeated reports of the same class for a type are recorded once. Null arguments are ignored.
	 */
	public synchronized void updateResourceTypeApplnClassMap(String resourceType, String applnClassName)
	{
		if(resourceType == null || applnClassName == null)
		{
			return;
		}
		ArrayList classes = (ArrayList)typeVsClasses.get(resourceType);
		if(classes == null)
		{
			classes = new ArrayList();
			typeVsClasses.put(resourceType, classes);
		}
		if(!classes.contains(applnClassName))
		{
			classes.add(applnClassName);
		}
	}

	/** A table that cannot be cleared (for example one that does not exist) is logged and skipped. */
	public void deleteFromHistoryTables(CollectData data)
	{
		if(data == null || data.getResourceType() == null)
		{
			return;
		}
		ArrayList classes;
		synchronized(this)
		{
			ArrayList known = (ArrayList)typeVsClasses.get(data.getResourceType());
			if(known == null)
			{
				return;
			}
			// The list is copied under the lock. The database work below then runs without holding
			// it, and concurrent updates cannot change the list while it is walked.
			classes = new ArrayList(known);
		}
		RelationalAPI relapi = NmsUtil.relapi;
		// With no relational API nothing is cleared, and nothing is logged.
		if(relapi == null)
		{
			return;
		}
		for(int i = 0; i < classes.size(); i++)
		{
			String className = (String)classes.get(i);
			// The table name is the simple class name. For example, "a.b.CpuData" gives "CpuData",
			// and a name with no dot is used whole.
			String table = className.substring(className.lastIndexOf('.') + 1);
			PreparedStatement ps = null;
			try
			{
				ps = relapi.getPreparedStatement("delete from " + table + " where RESOURCENAME = ? and COMPONENTNAME = ?");
				ps.setString(1, data.getResourceName());
				ps.setString(2, data.getComponentName());
				relapi.executeUpdate(ps);
			}
			catch(Exception ex)
			{
				// One failing table does not stop the others from being cleared.
				ApplnLogManager.APPLNERR.log("Could not clear the history table " + table + " for " + data.getKey() + ": " + ex, 1);
			}
			finally
			{
				try
				{
					// The statement is closed whether or not the delete succeeded, and close
					// errors are ignored.
					if(ps != null)
					{
						ps.close();
					}
				}
				catch(Exception ignore)
				{
				}
			}
		}
	}
}
