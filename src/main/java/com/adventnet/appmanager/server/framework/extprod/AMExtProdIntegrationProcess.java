/*
 * Runs the OpManager integration as a thread that reschedules itself. callMain builds a
 * ProdIntegUpdate, loads connector properties and copies settings from the global config table
 * into static fields of ExtProdUtil and ExtConnectorUtil. It starts the thread only when the
 * OpManager service is configured, and shuts the server down if an exception escapes that path.
 * The first run waits, cleans up attributes and interfaces, then does a full update. Later runs do
 * incremental updates, and every run ends by scheduling itself again on the "main" scheduler.
 */
package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMErrorPage;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ExtConnectorUtil;
import com.adventnet.appmanager.util.ExtProdUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.util.RunProcessInterface;
import com.calvodex.appmanager.plugin.PluginUtil;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Date;

/**
 * This class handles the OpManager product integration.
 *
 */
public class AMExtProdIntegrationProcess extends Thread implements RunProcessInterface{
    /**
     * Set to true at the end of callMain whatever happened before it, so isInitialized reports
     * completion, not success.
     */
    private boolean initialized = false;
    /**
     * Cleared only when the first run's try block finishes without an exception, so a failed first
     * run repeats the delay, the cleanup and the full update.
     */
    private boolean firstTime = true;
    private ProdIntegUpdate integ = null;
    /**
     * Mirrors the persisted "opmConnector.deleted.other.attributes" flag and keeps cleanupAttribs
     * from removing attributes again once they are gone.
     */
    private static boolean deletedOtherAttribs = false;
    /**
     *
     * Initializes the class and starts this process thread.
     * 
     */
    @Override
    public void callMain(String[] args) {
        try{
            try {
                // Failures here are only printed, so integ can stay null; run checks it for null
                // before each update.
                integ = new ProdIntegUpdate();
                ExtConnectorUtil.initConnectorProps();
                initOpmConnPropsFromDB();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When the service is not configured the thread never starts, but initialized is still
            // set.
            if(ExtProdUtil.isServiceConfigured("OpManager")){
                this.start();
            }
        }catch(Exception ex){
            AMLog.fatal("Integration : Fatal Error : Got Error while extprodintegration Process");
            ex.printStackTrace();
            try{
                AMErrorPage.writeShutdownInfoAction("Shutting Down Applications Manager through AMExtProdIntegrationProcess Failure");
                ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
            }catch(Exception e){
                AMLog.fatal("Integration : Error occured when trying to shut down Applications Manager. ",e);
                e.printStackTrace();
            }
        }
        initialized = true;
    }

    private void initOpmConnPropsFromDB(){
        AMLog.debug("AMExtProdIntegrationProcess initprops");
        boolean opmAddDev = false;
        // Default full update interval of 12 hours (12 × 3600 × 1000 ms), used when no stored
        // value exists.
        long synchInterval = 43200000L;
        try {
           if(DBUtil.hasGlobalConfigValue("opmConnector.addDeviceMO.default")){
               opmAddDev = DBUtil.getGlobalConfigValueasBoolean("opmConnector.addDeviceMO.default");
           }
           // A missing or false DB value falls back to either of two connector property keys, and
           // the result is written back, so the key exists in the DB afterwards.
           if(!opmAddDev){
                opmAddDev = ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.addDeviceMO.default")
                            || ExtConnectorUtil.getConnectorPropertyAsBoolean("opmconnector.addDevicedefault");
                DBUtil.insertOrUpdateGlobalConfigValue("opmConnector.addDeviceMO.default", opmAddDev+"");
           }
           String storedSynchInterval = null;
           // A stored DB value takes precedence over the connector property file.
           if(DBUtil.hasGlobalConfigValue("opmConnector.fullUpdate.interval")){
               storedSynchInterval = DBUtil.getGlobalConfigValue("opmConnector.fullUpdate.interval");
           }else{
               storedSynchInterval = ExtConnectorUtil.getConnectorProperty("opmconnector.fullUpdate.interval");
           }
           if(storedSynchInterval != null && !storedSynchInterval.equals("")){
                  // A non-numeric value throws here, and the catch below then skips the
                  // assignments to the static fields, which keep their earlier values.
                  synchInterval = Long.parseLong(storedSynchInterval);
          }
          deletedOtherAttribs = DBUtil.getGlobalConfigValueasBoolean("opmConnector.deleted.other.attributes");
          // When attribute population is switched on again, the flag is reset so that
          // cleanupAttribs removes the attributes again if population is later switched off.
          if(deletedOtherAttribs){
            boolean populateAttrib = ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.populate.attributes");
            if(populateAttrib){
              DBUtil.insertOrUpdateGlobalConfigValue("opmConnector.deleted.other.attributes", "false");
              deletedOtherAttribs = false;
            }
          }
          ExtProdUtil.opmImportAllDevices = opmAddDev;
          ExtProdUtil.opmConnectorFullUpdateInterval = synchInterval;
          ExtConnectorUtil.isPushEnabled = ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.enable.push.integ");
          
           AMLog.debug("AMExtProdIntegrationProcess opmConnFullUpdateInterval:"+ExtProdUtil.opmConnectorFullUpdateInterval);
           AMLog.debug("AMExtProdIntegrationProcess opmConnAddDev:"+ExtProdUtil.opmImportAllDevices);
           AMLog.debug("AMExtProdIntegrationProcess isPushEnabled:"+ExtConnectorUtil.isPushEnabled);
           AMLog.debug("AMExtProdIntegrationProcess deletedOtherAttribs:"+deletedOtherAttribs);
       } catch (Exception e) {
           e.printStackTrace();
       }
    }

    private void cleanupAttribs(){
      // Removes events, alerts and attributes only when population is disabled and they have not
      // already been deleted.
      if(!ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.populate.attributes") && !deletedOtherAttribs){
        ExtProdUtil.removeOtherEventsandAlerts();
        ExtProdUtil.removeOtherAttribs();
        try {
          DBUtil.insertOrUpdateGlobalConfigValue("opmConnector.deleted.other.attributes", "true");
          // The in-memory flag is set only after the DB write succeeds; if the write fails it
          // stays false.
          deletedOtherAttribs = true;
        } catch (Exception e) {
          AMLog.warning("Error in updating opmConnector.deleted.other.attributes value in AM_GLOBALCONFIG");
          e.printStackTrace();
        }
      }
    }
    
    private void cleanupInterfaces(){
      // Runs only when fetching interfaces is disabled: it deletes the interface devices and then
      // their rows in the device tables.
      if(!ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.fetch.extprod.interfaces")){
        String[] interfaceIds = ExtProdUtil.getAllInterfaceIds();
        if(interfaceIds != null && interfaceIds.length != 0){
          ExtProdUtil.deleteExtDevice(interfaceIds);
        }
	removeInterfacesFromExtDevTables();
        AMLog.debug("Completed interfaces cleanup");
      }
    }
    private static void removeInterfacesFromExtDevTables() {
        // The type includes the managed server index, so only this server's interface rows match
        // the queries below.
        String interfaceType = "OpManager-Interface-" + EnterpriseUtil.getManagedServerIndex();
        String ipAddressQuery = "select DISTINCT(IPADDRESS) from ExternalDeviceDetails where TYPE like '"+interfaceType +"'";
        ArrayList<String> ipAddressList = DBUtil.getRowsForSingleColumn(ipAddressQuery);
        String[] ipAddress = ipAddressList.toArray(new String[ipAddressList.size()]);
        if (ipAddress != null) {
            StringBuilder deleteQueryBuilder = new StringBuilder("delete from ExternalDeviceInterfaceDetails where ROUTERIPADDRESS IN (");
            StringBuilder sb = new StringBuilder("delete from ExternalDeviceInterfaceDetails where ROUTERIPADDRESS ");
            // Builds one placeholder per address; the loop below binds address i-1 to placeholder
            // i.
            sb.append(DBQueryUtil.getInPreparedStmt(ipAddress.length));
            PreparedStatement ps = null;
            PreparedStatement ps1 = null;
            String deleteExtDevIntQuery = sb.toString();
            AMLog.debug("[AMExtProdIntegrationProcess]removeInterfacesFromExtDevTables - deleteExtDevQuery - " + deleteExtDevIntQuery);

            try {

                ps = AMConnectionPool.getPreparedStatement(deleteExtDevIntQuery.toString());
                for(int i=1;i<=ipAddress.length;i++) {
                	ps.setString(i, ipAddress[i-1]);
                }
                AMConnectionPool.executeUpdateStmt(ps);

                ps1 = AMConnectionPool.getPreparedStatement("delete from ExternalDeviceDetails where TYPE like ?");
                ps1.setString(1, interfaceType);
                AMConnectionPool.executeUpdateStmt(ps1);

                // On a managed server the same deletes are also written as literal SQL with
                // addUpdateQueryToFile, with each address quoted in the IN list.
                if (EnterpriseUtil.isManagedServer()) {
                    for (int i = 0; i < ipAddress.length; i++) {
                        deleteQueryBuilder.append(i > 0 ? ", " : "").append("'").append(ipAddress[i]).append("'");
                    }
                    deleteQueryBuilder.append(")");

                    String deleteQuery1 = deleteQueryBuilder.toString();
                    String deleteQuery2 = "delete from ExternalDeviceDetails where TYPE like '"+interfaceType+"'";
                    EnterpriseUtil.addUpdateQueryToFile(deleteQuery1);
                    EnterpriseUtil.addUpdateQueryToFile(deleteQuery2);
                }
            } catch (Exception e) {
                AMLog.fatal("Exception while deleting interfaces", e);
            } finally {
                // Both statements are closed even if the second was never created.
                AMConnectionPool.closePreparedStatement(ps);
                AMConnectionPool.closePreparedStatement(ps1);
            }
        }
    }    
    /**
     * Returns true if ProdIntegrationProcess is intialized
     */
    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void shutDown() {
    }
    /**
     * Runs the integration update and schedules the next run.
     */
    @Override
    public void run() {
        long startTime = System.currentTimeMillis();
        // Next run delay in seconds; if an exception occurs before the poll setting is read, the
        // default of 300 seconds is used.
        int pollInterval = 300;
        String dcMessage = "No Message";
        AMLog.debug("Integration : AMExtProdIntegration Process StartTime :" + new Date(startTime));
        try{
          if(firstTime){
            if(ExtProdUtil.isServiceConfigured("OpManager")){
                // The first run waits 5 minutes before the full update, or 1 minute when push
                // integration is enabled.
                int initDelay = 300000;
                if(ExtConnectorUtil.isPushEnabled){
                  initDelay = 60000;
                }
                Thread.sleep(initDelay);
                if(integ != null){
              cleanupAttribs();
              cleanupInterfaces();
              integ.fullUpdate();
            }
          }
            try {
                // Runs on the first pass whether or not the OpManager service is configured.
                if (PluginUtil.isPlugin()) {
                    AMLog.debug("AMExtProdIntegrationProcess - calling getOPMAPIKeyFromOpManagerDB");
                    PluginUtil.getPluginAuthTokenFromOpManagerDB();
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
          }
          // The poll setting is in minutes; for example, 5 gives 300 seconds.
          pollInterval = Constants.getExtProdPollInt() * 60;
          // The first run skips the incremental update because it has just done a full update.
          if(integ != null && !firstTime){
              integ.update();
          }
          if(firstTime){
              firstTime = false;
          }
      }catch (Exception e) {
            dcMessage = "FATAL ERROR - CAUGHT THROWABLE. Will try again after sometime. ";
            e.printStackTrace();
        }finally {
            try {
                // Applied in finally, so it runs after every pass, including failed ones.
                FaultUtil.applyRCAForExtProdDeviceAssociatedMonitorGroups();
            } catch (Exception e) {
                e.printStackTrace();
            }

            long endTime = System.currentTimeMillis();
            AMLog.debug("Integration : Fetching Process Initializing EndTime :" + new Date(endTime) + " Time taken "  + (endTime - startTime) + " ms.");
            Date date = new Date();
            // Converts seconds to milliseconds; for example, 300 s moves the next run 300000 ms
            // ahead.
            date = new Date(date.getTime() + (pollInterval * 1000));
            dcMessage = dcMessage + " Next data collection at " + date;
            AMLog.debug("Integration : ProdIntegThread ended in " + (endTime - startTime) + " ms. DC Message : " + (dcMessage));
            // Schedules this same thread object again, which keeps the cycle going until the
            // scheduler stops.
            Scheduler.getScheduler("main").scheduleTask(this,date);
        }
  }
}
