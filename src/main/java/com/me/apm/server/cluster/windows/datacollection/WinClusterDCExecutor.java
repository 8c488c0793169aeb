/*
 * Runs scripts against a Windows cluster host over WMI and checks whether that host is reachable.
 * The host, credentials and version are read once in the constructor and shared by every later
 * call, except checkAuthentication, which reads them from its own argument. executeInCluster turns
 * raw script output into a JSON object. The ping-based methods report availability and response
 * time, and the response-time method falls back to a port probe. getOS maps the stored version to
 * an OS constant.
 */
package com.me.apm.server.cluster.windows.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.iam.security.SecurityUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calvodex.eum.windowscluster.datacollection.WinClusterAbstractDataCollector;
import com.calvodex.eum.windowscluster.datacollection.WindowsClusterConstants;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class WinClusterDCExecutor extends WinClusterAbstractDataCollector {
	
	/**
	 * The collector is created once per instance and reused for every script run.
	 */
	private WMIDataCollector wmiDC = null;
	private String host = "";
	private String userName = "";
	private String password = "";
	private String version = "";
		
	public WinClusterDCExecutor(Properties props)
	{
		host = props.getProperty("HostName");
		userName = getUserName(props);
		password = getPass(props);
		version = props.getProperty("Version");
		wmiDC = new WMIDataCollector();
	}
		
	/**
	 * Only the get_nodes command from the inventory script is run, and the collector's table is
	 * returned unchanged.
	 */
	public Hashtable checkAuthentication(Properties props)
	{
		String host = props.getProperty("HostName");
		String userName = getUserName(props);
		String password = getPass(props);
		Hashtable commands = new Hashtable();
		commands.put(WindowsClusterConstants.get_nodes, WindowsClusterConstants.get_nodes);
		Hashtable output = wmiDC.executeCommands(host, userName, password, commands, new Vector(), WindowsClusterConstants.inventory_script);
		return output;
	}
	
	/**
	 * Any text before the first "{", such as a banner, is dropped and the rest is parsed as a JSON
	 * object. If there is no brace, the text from "Error #" onward is stored under ErrorMsg. In
	 * every other case, including exceptions, an empty object is returned.
	 */
	public JsonObject executeInCluster(String fileName,Vector<String> args)
	{
		JsonObject taskOutput=new JsonObject();;
		try{			
			String output = wmiDC.execute(host, userName, password, null, args,fileName);
			int index = output.indexOf("{");
			if(index != -1){
				output = output.substring(index);
				JsonParser parser = new JsonParser();
				JsonElement element = parser.parse(output);
				taskOutput = element.getAsJsonObject();			
			}else{
				index = output.indexOf("Error #");
				if(index != -1){					
					taskOutput.addProperty("ErrorMsg", output.substring(index));				
				}
			}
		}catch(Exception ex){
			AMLog.debug("WinClusterDCExecutor : Exception while collecting the data from Cluster " + host,ex);			
		}		
		return taskOutput;		
	}
		
	/**
	 * The ping's "result" property is parsed as a boolean, so a missing or non-"true" value gives
	 * false. Any exception also gives false.
	 */
	public boolean isClusterAvailable()
	{
		boolean availabile = true;		
		try{			
			AppManagerPing ping = new AppManagerPing();
			Properties result = ping.ping(host,PingTestConstants.PING_RETRIES);
			if(result != null && result.getProperty("result") != null && !result.getProperty("result").equals("true")){
				AMLog.debug("WinClusterDCExecutor : Cluster " + host + " ping result is " + result);
			}
			 availabile = Boolean.parseBoolean(result.getProperty("result"));
		}catch(Exception ex){
			AMLog.debug("WinClusterDCExecutor : Exception parsing cluster " + host + " ping result. Hence returing as Cluster unavailable",ex);
			availabile = false;
		}
		return  availabile;
	
	}
	
	/**
	 * The method returns -1 whenever no numeric response time can be found.
	 */
	public long getClusterResponseTime()
	{
		long responseTime = -1;
		try{
			Properties result;
			result = AppManagerPing.ping(host,PingTestConstants.PING_RETRIES);
			if(result != null && result.getProperty("result") != null && !result.getProperty("result").equals("true")){
				AMLog.debug("WinClusterDCExecutor : " + host + ":Host Resource Ping result is " + result);
			}
			boolean up = Boolean.parseBoolean(result.getProperty("result"));
			String resp = "";
			// When ping reports up, its responseTime is used. Otherwise port 445 is probed. For
			// example, a host that fails ping but answers on 445 still yields a time.
			if(up){
				resp = result.getProperty("responseTime");
				if(resp != null){
					responseTime = Long.parseLong(resp);
				}
			}else{
				int wmiPort = 445;
				result = HostUtil.testPort(host,wmiPort);
				AMLog.debug("WinClusterDCExecutor : " + host + ":Testing using port "  + wmiPort + " result is =====>" + result);
				if(result != null){
					resp = result.getProperty("responseTime");
					if(resp != null){
						responseTime = Long.parseLong(resp);
					}
				}
			}
		}catch(Exception ex){		
			// A non-numeric responseTime also ends up here, so the result is -1.
			AMLog.info("WinClusterDCExecutor : Exception parsing cluster " + host + " ping result. Returing response time as -1",ex);
			responseTime = -1;		
		}
		return  responseTime;
	
	}
		
	/**
	 * These private readers feed the constructor and checkAuthentication from the "username" and
	 * "password" properties.
	 */
	private String getUserName(Properties props)
	{
		String userName = props.getProperty("username"); 
		return userName;
	}
	
	private String getPass(Properties props)
	{
		String password = props.getProperty("password"); 
		return password;
	}

	protected String getUserName()
	{
		return userName;
	}
	
	protected String getPassword()
	{
		return password;
	}
	
	/**
	 * A version that fails SecurityUtil.isValid gives an empty string. 2008 and 2008R2 map to one
	 * OS constant, and 2012 and 2012R2 map to another. An unrecognized version is returned
	 * unchanged.
	 */
	protected String getOS()
	{
		if(!SecurityUtil.isValid(version)){
			return "";
		}else if(WindowsClusterConstants.version_2008.equals(version) || WindowsClusterConstants.version_2008R2.equals(version)){
			return WindowsClusterConstants.os_2008;
		}else if(WindowsClusterConstants.version_2012.equals(version) || WindowsClusterConstants.version_2012R2.equals(version)){
			return WindowsClusterConstants.os_2012;
		}else if(WindowsClusterConstants.version_2016.equals(version)){
			return WindowsClusterConstants.os_2016;
		}else{
			return version;
		}
	}
	
	protected String getClusterVersion()
	{
		return version;
	}	
}
