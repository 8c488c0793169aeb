/*
 * ServerDetails holds the collected details of one server as named string fields. setProperties
 * takes each recognized key out of the incoming Properties into its matching field and hands the
 * leftover keys to ApplnData. getProperties rebuilds one Properties object from the superclass's
 * entries plus every non-null field, under the same key names that setProperties reads. getKey and
 * toString both build on these fields, so a field only shows up in them after a setProperties call
 * has filled it.
 */
package com.adventnet.appmanager.server.jb.data;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

import java.util.Properties;

public class ServerDetails extends ApplnData implements java.io.Serializable {
	
	/**
	 * Joins four parts with tabs, for example resource "r1", component "c", collection time 1000
	 * and server "s1" give "r1\tc\t1000\ts1"; by Java string concatenation a null part appears as
	 * the text "null".
	 */
	public	String	getKey(){
		  return getResourceName()+"\t"+getComponentName()+"\t"+this.getCollectionTime()+"\t" + 
		  getServerName();
	}
	
	
	/**
	 * Returns only the resource name, so records that differ in component, time or server share
	 * the same key name.
	 */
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
	
	
	/**
	 * Filled from the keys DOMAINNAME, NAMINGSERVICEPORT and WEBSERVERTYPE; port stays a string
	 * and is never parsed as a number here.
	 */
	private String domainName = null;
	private String serverName = null;
	private String port = null;
	private String webServer = null;
	private String webServerType = null;
	
	public String getWebServer() 
	{
		return webServer;
	}

	public String getFreeMemory() 
	{
		return freeMemory;
	}

	public String getMaxMemory() 
	{
		return maxMemory;
	}

	public String getTotalMemory() 
	{
		return totalMemory;
	}

	public String getActiveThreadCount() 
	{
		return activeThreadCount;
	}

	public String getJavaVMVersion() 
	{
		return javaVMVersion;
	}

	public String getJavaVMName() 
	{
		return javaVMName;
	}

	public String getHostAddress() 
	{
		return hostAddress;
	}

	public String getJavaVersion() 
	{
		return javaVersion;
	}

	public String getoSName() 
	{
		return oSName;
	}

	public String getoSVersion() 
	{
		return oSVersion;
	}

	public String getoSArch() 
	{
		return oSArch;
	}

	public String getAvailableProcessors() 
	{
		return availableProcessors;
	}

	/**
	 * Memory, thread and processor values are kept exactly as received, with no numeric parsing,
	 * so a malformed value cannot throw in this class.
	 */
	private String freeMemory = null;
	private String maxMemory = null;
	private String totalMemory = null;
	private String activeThreadCount = null;
	private String javaVMVersion = null;
	private String javaVMName = null;
	private String hostAddress = null;
	private String javaVersion = null;
	private String oSName = null;
	private String oSVersion = null;
	private String oSArch = null;
	private String availableProcessors = null;
	private String hostName = null;
	
	public String getDomainName()
	{
		return domainName;
	}

	public String getServerName()
	{
		return serverName;
	}

	public String getPort() 
	{
		return port;
	}
	
	public String getWebServerType() 
	{
		return webServerType;
	}
	
	public String getHostName() 
	{
		return hostName;
	}
	
	public String getServerVersion() 
	{
		return serverVersion;
	}
	
	private String buildID = null;
	private String buildDate = null;
	private String version = null;
	private String versionName = null;
	private String serverVersion = null;
	private String startDate = null;
	
	/**
	 * Each recognized key is removed from the caller's Properties, so the passed object loses
	 * those entries. A key that is missing leaves the field's earlier value in place, so a second
	 * call keeps old values. A value that is not a String throws ClassCastException at the cast.
	 */
	public void setProperties( Properties props )
	{
		String temp = null;
		
		if((temp = (String)props.remove("resourceName")) != null)
			resourceName = temp;
		if((temp = (String)props.remove("DOMAINNAME")) != null)
			domainName = temp;
		if((temp = (String)props.remove("NAMINGSERVICEPORT")) != null)
			port = temp;
		if((temp = (String)props.remove("WEBSERVERTYPE")) != null)
			webServerType = temp;
		if((temp = (String)props.remove("FreeMemory")) != null)
			freeMemory  = temp;
		if((temp = (String)props.remove("MaxMemory")) != null)
			maxMemory  = temp;
		if((temp = (String)props.remove("TotalMemory")) != null)
			totalMemory  = temp;
		if((temp = (String)props.remove("ActiveThreadCount")) != null)
			activeThreadCount  = temp;
		if((temp = (String)props.remove("JavaVMVersion")) != null)
			javaVMVersion  = temp;
		if((temp = (String)props.remove("JavaVMName")) != null)
			javaVMName  = temp;
		if((temp = (String)props.remove("HostAddress")) != null)
			hostAddress  = temp;
		if((temp = (String)props.remove("JavaVersion")) != null)
			javaVersion  = temp;
		if((temp = (String)props.remove("OSName")) != null)
			oSName  = temp;
		if((temp = (String)props.remove("OSVersion")) != null)
			oSVersion  = temp;
		if((temp = (String)props.remove("OSArch")) != null)
			oSArch  = temp;
		if((temp = (String)props.remove("AvailableProcessors")) != null)
			availableProcessors  = temp;
		if((temp = (String)props.remove("HostName")) != null)
			hostName  = temp;
		if((temp = (String)props.remove("BuildID")) != null)
			buildID  = temp;
		if((temp = (String)props.remove("BuildDate")) != null)
			buildDate  = temp;
		if((temp = (String)props.remove("Version")) != null)
			version  = temp;
		if((temp = (String)props.remove("VersionName")) != null)
			versionName  = temp;
		if((temp = (String)props.remove("StartDate")) != null)
			startDate  = temp;
		if((temp = (String)props.remove("TimeZone")) != null)
			timezone  = temp;
		if((temp = (String)props.remove("Country")) != null)
			country  = temp;
		
		if((temp = (String)props.remove("ServerName")) != null)
			serverName  = temp;
		
		// Runs after all removals, so the superclass only stores keys this class does not hold in
		// fields, and no value is kept twice.
		super.setProperties(props);
	}
	
	/**
	 * Starts from the superclass's properties and then writes each non-null field over them. A
	 * field set in this class therefore replaces a same-named superclass entry, and a null field
	 * adds no key at all.
	 */
	public Properties getProperties()
	{
		Properties props = super.getProperties();
		
		if( resourceName != null )
			props.setProperty("resourceName",resourceName);
		if( resourceName != null )
			props.put("resourceName",resourceName);
		if(domainName != null)
			props.put("DOMAINNAME",domainName);
		if(port != null)
			props.put("NAMINGSERVICEPORT",port);
		if(webServerType != null)
			props.put("WEBSERVERTYPE",webServerType);
		if(freeMemory != null)
			props.put("FreeMemory",freeMemory);
		if(maxMemory != null)
			props.put("MaxMemory",maxMemory);
		if(totalMemory != null)
			props.put("TotalMemory",totalMemory);
		if(activeThreadCount != null)
			props.put("ActiveThreadCount",activeThreadCount);
		if(javaVMVersion != null)
			props.put("JavaVMVersion",javaVMVersion);
		if(javaVMName != null)
			props.put("JavaVMName",javaVMName);
		if(hostAddress != null)
			props.put("HostAddress",hostAddress);
		if(javaVersion != null)
			props.put("JavaVersion",javaVersion);
		if(oSName != null)
			props.put("OSName",oSName);
		if(oSVersion != null)
			props.put("OSVersion",oSVersion);
		if(oSArch != null)
			props.put("OSArch",oSArch);
		if(availableProcessors != null)
			props.put("AvailableProcessors",availableProcessors);
		if(hostName != null)
			props.put("HostName",hostName);
		if(buildID != null)
			props.put("BuildID",buildID);
		if(buildDate != null)
			props.put("BuildDate",buildDate);
		if(version != null)
			props.put("Version",version);
		if(versionName != null)
			props.put("VersionName",versionName);
		if(startDate != null)
			props.put("StartDate",startDate);
		if(timezone != null)
			props.put("TimeZone",timezone);
		if(country != null)
			props.put("Country",country);
		if(serverName != null)
			props.put("ServerName",serverName);
		
		return props;
	}
	/**
	 * These fields are filled from the TimeZone and Country keys; Java allows them to be declared
	 * after the methods that use them.
	 */
	private String  timezone = null;
	private String  country = null;
	/**
	 * Prints the merged map from getProperties, so the output holds both the superclass entries
	 * and the field values.
	 */
	public String toString(){
		return getProperties().toString();
	}
	
}
