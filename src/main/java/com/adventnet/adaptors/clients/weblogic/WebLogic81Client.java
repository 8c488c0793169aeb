/*
 * Applies the 7.0 client's loader and counter scheme to 8.1 servers. Its static fields belong to
 * this class alone, so 8.1 disconnects never release another version's loader.
 */
package com.adventnet.adaptors.clients.weblogic;

import com.adventnet.adaptors.clients.JarLoader;

public class WebLogic81Client extends  WebLogicClient
{

	private static ClassLoader wl70classloader = null;
	
	private static int connectioncount = 0;
	
	public static final String WL70_RMI = new String("WL70_RMI");

	public WebLogic81Client()
	{
		
	}
	
	public void setWebLogicJarLocation(String loc)
	{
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
			
				wl70classloader = loader;
			}
		
	}
	
	/**
	* Establishes connection with the 8.1 server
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

		// Example: two clients connect and the counter is 2. The first disconnect leaves 1 and
		// keeps the loader. The second reaches 0 and, with cleanup on, disposes the loader if it
		// is a JarLoader and then nulls it.
		if (connectioncount == 0 && super.cleanUpClassLoader)
			{
				if (wl70classloader instanceof JarLoader)
				{
					((JarLoader)wl70classloader).dispose();
				}	
				wl70classloader = null;
				
			}
	}
}
