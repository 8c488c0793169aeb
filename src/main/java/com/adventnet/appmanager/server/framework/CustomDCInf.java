/*
 * Data collector contract; CreateEUMMonitor reflectively calls CheckAuthentication.
 */
package com.adventnet.appmanager.server.framework;

import java.util.Properties;

public interface CustomDCInf {
 public String callMain(Properties p);
 public Properties CheckAuthentication(Properties p);
}
