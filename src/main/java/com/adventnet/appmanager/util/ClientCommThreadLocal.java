/*
 * Exposes one static ThreadLocal, created at class load, that gives each thread its own
 * Properties, initially null.
 */
package com.adventnet.appmanager.util;

import java.util.Properties;

public class ClientCommThreadLocal extends ThreadLocal<Properties> {
	
	public static ThreadLocal<Properties> clientCommTLObj = null;
	
	static{						
		clientCommTLObj = new ThreadLocal<>();
		
	}

}
