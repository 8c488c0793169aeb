package com.adventnet.appmanager.server.jb.data;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

import java.util.Properties;

public class JMSDetails extends ApplnData implements java.io.Serializable 
{
			/**
			 * Tab-joined key of resource, component, collection time and NAME; throws
			 * NullPointerException until setProperties() sets applicationProps.
			 */
			public	String	getKey(){
				  return getResourceName()+"\t"+getComponentName()+"\t"+this.getCollectionTime() +"\t"+ applicationProps.getProperty("NAME");
			}

			public	String	getKeyName()
			{
				return getResourceName();
			}
					
			private	String		resourceName = null;
								
			/**
			* sets the name of the resource which is monitored by this object.
			* @param applicationName name of the resource
			*/
		       
			public void setResourceName(String applicationName)
			{
				this.resourceName = applicationName;
			}
			
			/**
			* returns the name of the resource corresponding to this data.
			* @return String.
			*/
			
			public String getResourceName()
			{
				return resourceName;
			}

			Properties applicationProps = null;
			
			
			public void setProperties(Properties props)
			{
				// The clone keeps a copy as given; getProperties() lays it over the base set.
				applicationProps = (Properties)props.clone();				// clone() is done here incase someone else changes the original instance(values).
				super.setProperties(props);
			}

			public Properties getProperties()
			{
				Properties props = super.getProperties();
				// For a key present in both, the cloned value is the one returned.
				props.putAll(applicationProps);
				return props;
			}

			public String toString()
			{
				return getProperties().toString();
			}
	}
