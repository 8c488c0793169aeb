/*
 * Single-method contract mapping input Properties to result Properties.
 */
package com.adventnet.appmanager.server.framework;

import java.util.Properties;

public interface DiscoveryInterface {
	public Properties discover(Properties p);
}
