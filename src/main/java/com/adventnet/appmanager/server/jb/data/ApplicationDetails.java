package com.adventnet.appmanager.server.jb.data;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

import java.util.Properties;

/**
 * Data holder whose properties are kept both in the base class and in a private clone;
 * getProperties() merges the clone back over the base set.
 */
public class ApplicationDetails extends ApplnData implements java.io.Serializable
{
	public		String		getKey()
	{
		// Key is resource, component, collection time and the NAME property joined by tabs; throws
		// NullPointerException if setProperties() has not been called yet.
		return getResourceName()+"\t"+this.getComponentName()+"\t"+this.getCollectionTime()+
					"\t"+ApplicationProps.getProperty("NAME");
	}

	public		String		getKeyName()
	{
		return getResourceName();
	}

	private		String		resourceName = null;
					
	/**
	* sets the name of the resource which is monitored by this object.
	* @param resourceName name of the resource
	*/
       
	public void setResourceName(String resourceName)
	{
		this.resourceName = resourceName;
	}
	
	/**
	* returns the name of the resource corresponding to this data.
	* @return String.
	*/
	
	public String getResourceName()
	{
		return resourceName;
	}

	Properties ApplicationProps = null;
	public void setProperties(Properties props)
	{
		// The clone keeps a snapshot as given, so later edits to the caller's instance do not
		// change the key or the merged view.
		ApplicationProps = (Properties)props.clone();				// clone() is done here incase someone else changes the original instance(values).
		super.setProperties(props);
	}

	public Properties getProperties()
	{
		Properties props = super.getProperties();
		// Cloned values win over base values for the same key; calling this before setProperties()
		// throws NullPointerException.
		props.putAll(ApplicationProps);
		return props;
	}

	public String toString()
	{
		return getProperties().toString();
	}
}
