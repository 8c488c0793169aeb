/*
 * Keeps one class loader for all 6.1 clients in the JVM and counts their open connections in a
 * shared static counter. connect raises the counter before the superclass call, and disconnect
 * lowers it after the superclass call. When the count reaches zero and superclass cleanup is
 * enabled, the loader is disposed and dropped, so a later setClassLoader or jar location can
 * install a fresh one.
 */
package com.adventnet.adaptors.clients.weblogic;

import com.adventnet.adaptors.clients.JarLoader;

public class WebLogic61Client extends WebLogicClient
{
	private static ClassLoader wl61classloader = null;
	
	private static int connectioncount = 0;
	
	public static final String WL61_RMI = new String("WL61_RMI");

	public WebLogic61Client()
	{
		
	}
	
	public void setWebLogicJarLocation(String loc)
	{
		if (wl61classloader != null )
			return;
		else
			super.setWebLogicJarLocation(loc);
	}
	
	public ClassLoader getClassLoader()
	{
		return wl61classloader;
	}
	
	public void setClassLoader(ClassLoader loader)
	{
		// The first non-null loader wins; later calls are ignored until a final disconnect clears
		// the field.
		if (wl61classloader != null)
				return;
			
			if (loader != null)
			{
				log.info("Setting new Classloader instance for 6.1 " + loader);
				
				wl61classloader = loader;
			}
		
	}
	
	/**
	* Establishes connection with the 6.1 server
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
		// The clamp stops extra disconnects without a matching connect from driving the count
		// below zero.
		if (connectioncount <0) connectioncount = 0;
		
		if (connectioncount == 0 && super.cleanUpClassLoader )
		{
			log.info("Cleaning Classloader for 6.1");
			
			if (wl61classloader instanceof JarLoader)
			{
				(( JarLoader) wl61classloader).dispose();	
			}
			
			wl61classloader = null;
		}
	}
}
