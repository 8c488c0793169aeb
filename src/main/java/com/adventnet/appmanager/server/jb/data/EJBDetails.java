package com.adventnet.appmanager.server.jb.data;

import com.adventnet.appmanager.server.framework.data.AMApplnData;

import java.sql.PreparedStatement;
import java.util.Map;
import java.util.Properties;

//Class for EJB data
public class EJBDetails extends AMApplnData implements java.io.Serializable 
{
	/**
	 * Tab-joined key of resource, component, collection time and NAME; needs setProperties()
	 * first, since ApplicationProps starts as null.
	 */
	public	String	getKey(){
	  return this.getResourceName()+"\t"+this.getComponentName()+"\t"+this.getCollectionTime() +"\t"+ ApplicationProps.getProperty("NAME");
	}

	public	String	getKeyName()
	{
		return this.getResourceName();
	}
	public int getAvailabilityId() 
	{
		return 0;
	}

	/**
	 * The id is read from the "resourceid" property; a missing or non-numeric value prints the
	 * stack trace and yields -1.
	 */
	public int getID() 
	{
		try
		{
			return Integer.parseInt(this.getProperties().getProperty("resourceid"));
		}
		catch(Exception e){e.printStackTrace();}
		return -1;
	}
	private	String		resourceName = null;
						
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
		// Snapshot of the incoming properties, kept apart from the caller's instance and merged
		// back in getProperties().
		ApplicationProps = (Properties)props.clone();				// clone() is done here incase someone else changes the original instance(values).
		super.setProperties(props);
	}

	public Properties getProperties()
	{
		Properties props = super.getProperties();
		// Cloned entries overwrite base entries with the same key; throws NullPointerException
		// when setProperties() was never called.
		props.putAll(ApplicationProps);
		return props;
	}

	public String toString()
	{
		return getProperties().toString();
	}

	@Override
	public void setPreparedStatement(PreparedStatement pstmt) {
	}

	@Override
	public Map getAttributeValueMap() {
		return null;
	}
	
}
