/*
 * Starts the URL monitoring side of the server. It registers an optional security provider named
 * by a system property, makes sure AM_URLData has its CONTENTLENGTH column and applies proxy
 * bypass settings from global configuration. It then starts the "URLMonitor" scheduler and passes
 * it to UrlMonitor. The initialized flag records whether this sequence finished; if anything in it
 * throws, callMain asks the whole server to shut down.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.UrlMonitor;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.util.RunProcessInterface;

import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class AMUrlMonitorProcess implements RunProcessInterface {

    private boolean initialized = false;
    public static HashMap instances = new HashMap();
    /**
     * Created with the instance but started only in callMain and only outside demo mode;
     * UrlMonitor receives it after start() has been called.
     */
    Scheduler schedular = Scheduler.createScheduler("URLMonitor");

    public void callMain(String[] args) {

        try {

            // The provider class is loaded by reflection and needs a public no-argument
            // constructor; any failure is only logged as a warning, and startup carries on without
            // it.
            String securityProviderClassName = System.getProperty("SecurityProvider");
            try {
                if (securityProviderClassName != null) {
                    Class securityProvider = Class.forName(securityProviderClassName);
                    Security.addProvider((Provider) securityProvider.newInstance());
                }
            } catch (Exception exception) {
                AMLog.warning("Unable to load " + securityProviderClassName);
            }

            alterAmurldata();// Adds the CONTENTLENGTH column to AM_URLData if it is missing.

            AMDataCollectionHandler dataCollectionHandler = AMDataCollectionHandler.getInstance();
            intProxyServer(dataCollectionHandler);
            initSSLFactory();

            // Demo mode means the DEMOUSER system property equals "true", ignoring case; then
            // neither the scheduler nor data collection starts, yet initialized still becomes true
            // below.
            if ((!("true".equalsIgnoreCase(System.getProperty("DEMOUSER"))))) {
                schedular.start();

                UrlMonitor.setSchedular(schedular);
                if(!EnterpriseUtil.isAdminServer()) {
                    Thread dcthread = new Thread(new StartDataCollection());
                    dcthread.start();
                }
            }
            // Reached only if nothing above threw; the catch resets the flag, so the shutdown
            // block below runs for any Throwable, errors included.
            initialized = true;
            startPing();
        } catch (Throwable t) {
            t.printStackTrace();
            initialized = false;
        }
        if (!initialized) {
            try {
                AMErrorPage.writeShutdownInfoAction("Shutting Down Applications Manager through AMUrlMonitorProcess Failure");
                ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
            } catch (Exception e){
                AMLog.fatal("Error occured when trying to shut down Applications Manager. " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void shutDown() {
    }

    /**
     * Reads proxy settings through the data collection handler and uses only the first row of each
     * query. Only a stored useproxy of exactly "false" stops early; a missing row counts as using
     * the proxy. Bypass rules apply only when a proxy row exists, and any exception, such as a
     * null VALUE, is printed and the remaining steps are skipped.
     */
    private void intProxyServer(AMDataCollectionHandler dataCollectionHandler) {
        try {
            ArrayList data = dataCollectionHandler.getRows("select VALUE from AM_GLOBALCONFIG where NAME='useproxy'");
            if (0 < data.size()) {
                ArrayList row = (ArrayList) data.get(0);
                String useProxyString = (String) row.get(0);
                if (useProxyString.equals("false")) {
                    return;
                }
            }
            data = dataCollectionHandler.getRows("select  PROXYHOST,PROXYPORT from AM_ProxyServerConfig");
            if (0 < data.size()) {
                ArrayList row = (ArrayList) data.get(0);
                String host = (String) row.get(0);
                String port = (String) row.get(1);

                data = dataCollectionHandler.getRows("select VALUE from AM_GLOBALCONFIG where NAME='bypassproxyforlocal'");
                if (0 < data.size()) {
                    row = (ArrayList) data.get(0);
                    String localhost = (String) row.get(0);
                    if (localhost.equals("true")) {
                        print("Bypassing proxy for local host");
                        ProxyUtil.dontProxyFor("192.168.0.0/255.255.0.0");
                    }
                }
                data = dataCollectionHandler.getRows("select VALUE from AM_GLOBALCONFIG where NAME='bypassproxyaddress'");
                if (0 < data.size()) {
                    row = (ArrayList) data.get(0);
                    String addressList = (String) row.get(0);
                    ProxyUtil.doByPassProxy(addressList);
                }
            }

        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }
    
    private static void initSSLFactory() {
		// Create the trust manager
		TrustManager[] trustManagers = new TrustManager[1];
		trustManagers[0] = new X509TrustManager() {
		    public X509Certificate[] getAcceptedIssuers() {
		        return new X509Certificate[0];
		    }

		    public void checkClientTrusted(X509Certificate[] certs, String authType)
				                throws CertificateException {
			// do nothing
		    }
		    public void checkServerTrusted(X509Certificate[] certs, String authType)
		                throws CertificateException {
		        //do nothing
		    }
		};
    }

    private void print(Object obj) {
        System.out.println(obj);
    }

    /**
     * The probe's rows are never read; all that matters is whether the select of the column fails.
     */
    private void alterAmurldata(){
      AMConnectionPool cpool = AMConnectionPool.getInstance();
      String execute = "select CONTENTLENGTH from AM_URLData";
      execute = DBQueryUtil.getTopNValues(execute, "1");
      String alterQuery = null;
      ResultSet rs = null;
      try {
        rs = AMConnectionPool.executeQueryStmt(execute);
      }
      catch (Exception ex) {
          ex.printStackTrace();
          // getMessage() may be null, and that case is only logged.
          if (ex.getMessage() != null && ex.getMessage().indexOf("Unknown column") != -1) {
              try {
                  alterQuery = "ALTER TABLE AM_URLData ADD CONTENTLENGTH BIGINT NOT NULL";
                  cpool.executeUpdateStmt(alterQuery);
              }
          catch (Exception e) {
              e.printStackTrace();
          }
      }
    }
    finally {
        // Both the success path and the failure path end here; rs stays null when the probe
        // failed, so only a real result set is closed.
        try {
          if (rs != null) {
              rs.close();
          }
      }
      catch (Exception ex) {
          ex.printStackTrace();
      }
    }
  }


    public void startPing() {
    }

}
