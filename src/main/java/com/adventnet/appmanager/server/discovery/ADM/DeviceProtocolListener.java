/*
 * Protocol-specific discovery steps: resolve credentials, fetch raw connection data for an IP, and
 * store parsed foreign-host details, returning result properties.
 */
package com.adventnet.appmanager.server.discovery.ADM;

import java.util.Hashtable;
import java.util.Properties;

public interface DeviceProtocolListener {

		public Properties getCredentials(DeviceParams deviceParams,Properties hostNameVsIP);
		public Hashtable getConnectionDetails(Properties deviceProperties,String ipAddress);
		public Properties addForeignHostDetailsToDB(Properties details);
		
	
}
