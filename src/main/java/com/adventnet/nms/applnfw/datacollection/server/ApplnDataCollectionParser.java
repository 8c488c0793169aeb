package com.adventnet.nms.applnfw.datacollection.server;

import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

/**
 * Turns the properties of an addDataCollection request into CollectData entries, each of the class
 * that "configClass" names (ResourceConfig, HostDetails, ...): the properties name the CollectData fields (CollectData.setProperties; other keys become user properties) and
 * the target is the entry's target address unless the properties give one. A "resourceName\t
 * componentName" key already in addedDataCollection is not added again; new keys are appended to it.
 */
public class ApplnDataCollectionParser
{
	private static ApplnDataCollectionParser parser = null;

	private ApplnDataCollectionParser()
	{
	}

	/**
	 * Synchronized so that concurrent first callers cannot create two parsers.
	 */
	public static synchronized ApplnDataCollectionParser getInstance()
	{
		if(parser == null)
		{
			parser = new ApplnDataCollectionParser();
		}
		return parser;
	}

	/**
	 * Returns at most one entry. The list is empty for a null target or properties, or when the
	 * key is already in addedDataCollection.
	 */
	public ArrayList getDataCollectionObjects(String target, Properties dataProps, Vector addedDataCollection)
	{
		ArrayList list = new ArrayList();
		if(target == null || dataProps == null)
		{
			return list;
		}
		CollectData data = AbstractApplnDataCollectionHandler.CollectDataStore.newCollectData(dataProps.getProperty("configClass"));
		// Target and resource name default to the target, and setProperties below overrides them
		// when the properties name them. The order matters: setting these after setProperties
		// would discard the values given in the properties.
		data.setTargetAddress(target);
		data.setResourceName(target);
		data.setProperties(dataProps);
		String key = data.getResourceName() + "\t" + data.getComponentName();
		if(addedDataCollection != null)
		{
			if(addedDataCollection.contains(key))
			{
				return list;
			}
			// Recording the key here makes a second request for the same resource and component in
			// this run return an empty list.
			addedDataCollection.add(key);
		}
		list.add(data);
		return list;
	}
}
