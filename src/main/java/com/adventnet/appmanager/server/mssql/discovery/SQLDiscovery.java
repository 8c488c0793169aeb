/*
 * Loads the 64-bit native SQL discovery library when the class is first initialized on a Windows
 * JVM, and exposes its server lookup as a native method.
 */
package com.adventnet.appmanager.server.mssql.discovery;

import com.adventnet.appmanager.logging.AMLog;

public class SQLDiscovery {
    static {
        boolean isWindows = false;
        String osName = System.getProperty("os.name");
          if(osName.startsWith("Windows") || osName.startsWith("windows")){
            isWindows = true;
          }
          if(isWindows){
              try {
	              System.out.println("SQLDiscovery : Loading the library!!");
	              // A 32-bit JVM only gets a log entry, so the library stays unloaded there, as on
	              // non-Windows systems.
	              if ((System.getProperty("sun.arch.data.model") != null) && (System.getProperty("sun.arch.data.model").equals("32"))){
	            	  AMLog.logDiscoveryInfo("SQLDiscovery : Loading  library32 failed : 32 bit is not supported");
	              } else{
	            	  System.loadLibrary("sqldiscovery_64");
	              } 
              } catch (UnsatisfiedLinkError ule){
	              System.out.println("SQLDiscovery : Unable to load library!!");
	              ule.printStackTrace();
              }catch (Exception e) {
	              e.printStackTrace();
              }
          }
   }
    /**
     * Implemented in the native library; calling it where the library was not loaded throws
     * UnsatisfiedLinkError.
     */
    public native String getSQLServers();
}
