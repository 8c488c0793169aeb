/*
 * Tracks open 7.0 connections in a static counter and shares one static class loader among all
 * instances of this class, apart from the other version clients' fields. The loader is set at most
 * once while non-null. The disconnect that brings the counter to zero disposes the loader and
 * clears the field when the superclass cleanup flag is set.
 */
package com.adventnet.adaptors.clients.weblogic;

import com.adventnet.adaptors.clients.JarLoader;

public class WebLogic70Client extends  WebLogicClient
{

	private static ClassLoader wl70classloader = null;
	
	private static int connectioncount = 0;
	
	public static final String WL70_RMI = new String("WL70_RMI");

	public WebLogic70Client()
	{
		
	}
	
	public void setWebLogicJarLocation(String loc)
	{
		// Once a loader exists, the jar location is ignored, so every instance keeps using the
		// shared loader.
		if (wl70classloader != null )
			return;
		else
			super.setWebLogicJarLocation(loc);
	}
	
	public ClassLoader getClassLoader()
	{
		return wl70classloader;
	}
	
	public void setClassLoader(ClassLoader loader)
	{
		if (wl70classloader != null)
				return;
			
			if (loader != null)
			{
				log.info("Setting new Classloader instance for 7.0 " + loader);
				
				wl70classloader = loader;
			}
		
	}
	
	/**
	* Establishes connection with the 7.0 server
	*/
	public void connect(String host, int port, Object adaptorInfo)throws 
	 	java.net.ConnectException
	{
		connectioncount++;
		super.connect(host, port,adaptorInfo);
	}

	/**
	* Disconnects and releases the shared classloader once no connections remain
	*/
	public void disconnect()
	{
		super.disconnect();
		
		connectioncount--;
		if (connectioncount <0) connectioncount = 0;

		if (connectioncount == 0 && super.cleanUpClassLoader)
			{
				log.info("Cleaning Classloader for 7.0");	
				
				if (wl70classloader instanceof JarLoader)
				{
					((JarLoader)wl70classloader).dispose();
				}	
				wl70classloader = null;
				
			}
	}
}
