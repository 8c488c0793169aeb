package com.adventnet.appmanager.server.jb.data;

import com.adventnet.appmanager.server.framework.data.AMApplnData;

import java.sql.PreparedStatement;
import java.util.Map;
import java.util.Properties;

public class EJBMethodDetails extends AMApplnData implements java.io.Serializable 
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
	 * The id is parsed from the "EJBName" property; any parse failure or absence prints the trace
	 * and returns -1.
	 */
	public int getID() 
	{
		try
		{
			return Integer.parseInt(this.getProperties().getProperty("EJBName"));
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
		// Snapshot of the incoming properties, so caller edits after this call do not affect this
		// object.
		ApplicationProps = (Properties)props.clone();				// clone() is done here incase someone else changes the original instance(values).
		super.setProperties(props);
	}

	public Properties getProperties()
	{
		Properties props = super.getProperties();
		// Cloned entries override base entries of the same key; fails with NullPointerException
		// before setProperties().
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
