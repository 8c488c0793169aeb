/*
 * Checks, schedules and removes WebLogic (and, where the type says so, JBoss) monitors.
 * ScheduleDataCollection either rewrites the stored credentials or passes the resource to
 * AMDataCollectionHandler.configureResource. CheckAuthentication first checks that the client jars
 * for the chosen version are on disk. It then runs getWLSConnection on a worker thread with a 60
 * second limit. getWLSConnection records its outcome in the instance fields mauthentication,
 * merror, mexception, mWLSstackTrace and tempProps, which CheckAuthentication copies into its
 * result. deleteDataCollection and deleteChildDataCollection remove a monitor's stored rows, cache
 * entries, topology object and managed objects.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.adaptors.clients.Client;
import com.adventnet.adaptors.clients.ClientRuntimeException;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.jmx.JDK15Util;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.weblogic.WeblogicUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.UserUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.utilities.stringutils.StrUtil;

import java.io.File;
import java.io.IOException;
import java.rmi.ConnectException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.management.ObjectInstance;
import javax.management.ObjectName;

public class ScheduleWebLogicDataCollection implements AMDCInf {

    /**
     * Raw exception text recorded by getWLSConnection; CheckAuthentication returns it as
     * "exception" only when it is non-null.
     */
    String mexception = null;
    /**
     * Message key or text returned as "error". The initial value is what gets reported whenever no
     * branch of getWLSConnection or CheckAuthentication overwrites it.
     */
    String merror = "am.webclient.connectexception.text";
    /**
     * Returned as "authentication". It stays "failed" unless getWLSConnection reaches one of its
     * "passed" branches.
     */
    String mauthentication = "failed";
    /**
     * Copied from the "WLSstackTrace" entry the connector factory leaves in the connection
     * properties, and returned under the same key.
     */
    String mWLSstackTrace = null;
    /**
     * Filled by getJdbcUrlDetailsForDiscovery with a "JDBCConnectionUrl" list during discovery.
     * The object itself is returned as "DeepDiscoveryProps".
     */
    Properties tempProps = new Properties();

    /**
     * This method schedules Data collection for WEBLOGIC
     */
    @Override
    public boolean ScheduleDataCollection(Properties p) {

        AMDataCollectionHandler handler = AMDataCollectionHandler.getInstance();

        // Defaults used when the caller supplies no username or password property.
        String username = "Test";
        String password = "Test";

        if (p.getProperty("username") != null) {
            username = p.getProperty("username");
        }
        if (p.getProperty("password") != null) {
            password = p.getProperty("password");
        }
        // Credential-only updates write the new username and password for the resource id and
        // return without rescheduling. Any failure, such as a missing or non-numeric "id", prints
        // the stack trace and returns false.
        boolean updateOnlyCredentials = Boolean.parseBoolean(p.getProperty("updateOnlyCredentials", "false"));
        if (updateOnlyCredentials) {
            PreparedStatement ps = null;
            try {
                // Only the PASSWORD placeholder is wrapped by DBQueryUtil.encodetoBytes to form
                // the column expression. Parameter 2 is bound as the password's bytes.
                String query = "update AM_RESOURCECONFIG set USERNAME=?,PASSWORD = " + DBQueryUtil.encodetoBytes("?") + " where RESOURCEID= ?";
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setString(1,username);
                ps.setBytes(2,password.getBytes());
                ps.setLong(3, Long.parseLong(p.getProperty("id")));
                ps.executeUpdate();
                return true;
            }catch (Exception ex){
                ex.printStackTrace();
                return false;
            }finally {
                // Runs on both the success and the failure return, so the statement is released
                // either way.
                AMConnectionPool.closePreparedStatement(ps);
            }
        }
        /*
         * Drops the cached MBean references of the resource when its version was updated
         */
        boolean isVersionUpdated = Boolean.parseBoolean(p.getProperty("isVersionUpdated", "false"));
        // The cached reference is removed before configureResource runs. The scheduling below
        // therefore cannot pick up the entry stored under the resource name for the old version.
        if (isVersionUpdated) {
            String resourceName = p.getProperty("name");
            AMMBeanServerCacheHandler.getInstance().removeMBeanReference(resourceName);
        }
        // The id must parse as an int. Only a "dcsuccessful" value of exactly "true" counts as
        // success, and any other value logs the failure and returns false.
        Properties wpresult = handler.configureResource(Integer.parseInt(p.getProperty("id")), username, password, p.getProperty("pollinterval"));
        if (wpresult.getProperty("dcsuccessful").equals("true")) {
            AMLog.fatal("WebLogic/JBoss : Datacollection scheduling succeeded " + p.getProperty("id"));
            return true;
        } else {
            AMLog.fatal("WebLogic/JBoss : Datacollection scheduling failed" + p.getProperty("id"));
            return false;
        }
    }

    /**
     * Checks that the client jars are present and that a connection with the
     * given credentials can be established within the timeout.
     */
    @Override
    public Properties CheckAuthentication(Properties p) {
        String username = p.getProperty("username");
        String password = p.getProperty("password");
        String host = p.getProperty("HOST");
        // PORT is parsed outside every try block, so a missing or non-numeric port throws
        // NumberFormatException to the caller.
        int port = Integer.parseInt(p.getProperty("PORT"));
        AMLog.debug("ScheduleWebLogicDataCollection :: CheckAuthentication() :: Performing the check Authentication for Host : "
                + host + " Port : " + port);
        Properties toreturn = new Properties();
        boolean fromDiscovery = false;
        String workingdir = "";
        String fs = File.separator;
        // Parent of the absolute AIM_ROOT path, used only to build the folder shown in missing-jar
        // messages. The existence checks below use paths relative to the process working
        // directory.
        workingdir = new File(NmsUtil.getAIM_ROOT()).getAbsoluteFile().getParentFile().getAbsolutePath();
        String type = p.getProperty("resourceType");
        Properties props = new Properties();
        // The mere presence of the key marks a discovery call. It is forwarded in props so that
        // getWLSConnection also gathers JDBC URLs into tempProps.
        if (p.containsKey("isFromDiscovery")) {
            fromDiscovery = true;
            props.setProperty("isFromDiscovery", "true");
        }
        AMDataCollectionHandler ins = AMDataCollectionHandler.getInstance();
        ApplicationConfig app = ins.getApplicationConfig(type);
        // The lookup object for this resource type supplies the thin-jar location set into props
        // below.
        MBeanServerLookUp lookupObj = app.getLookUpObject();
        String version = p.getProperty("version");
        // For JBoss the error is preset to the success key. That key is reported unless
        // getWLSConnection or a catch block below replaces it.
        if ("JBOSS-server".equals(type)) {
            merror = "am.datacollection.success";
        }
        // WLS 8.1 fails only when neither of its two alternative jars exists.
        if (version.equals("WLS_8_1") && !new File("./classes/weblogicclient8_1_jmx.jar").exists()
                && !new File("./classes/weblogic/version8/weblogic.jar").exists()) {
            String location = workingdir + File.separator + "working" + File.separator + "classes" + File.separator
                    + "weblogic" + File.separator + "version8";
            String error = FormatUtil.getString("weblogicclient8.jar.missing")
                    + FormatUtil.getString("weblogicclient8.jar.missing1", new String[]{location, ""});
            toreturn.setProperty("error", error);
            toreturn.setProperty("authentication", "failed");
            return toreturn;
        }
        // WLS 12 needs both wlclient.jar and wlthint3client.jar, and missing either one fails. The
        // message joins the version-10 "missing" text with the version-12 detail text.
        if (version.equals("WLS_12_0") && (!new File("." + fs + "classes" + fs + "weblogic" + fs + "version12" + fs
                + "wlclient.jar").exists() || !new File("." + fs + "classes" + fs + "weblogic" + fs + "version12" + fs
                + "wlthint3client.jar").exists())) {
            String location = workingdir + File.separator + "working" + File.separator + "classes" + File.separator
                    + "weblogic" + File.separator + "version12";
            String error = FormatUtil.getString("weblogicclient10.jar.missing")
                    + FormatUtil.getString("weblogicclient12.jar.missing1", new String[]{location, ""});
            toreturn.setProperty("error", error);
            toreturn.setProperty("authentication", "failed");
            return toreturn;
        }
        // WLS 10 passes if weblogicclient9.jar exists, or version9/weblogic.jar exists, or all
        // three version10 jars exist. For example, with only version10/weblogic.jar and
        // wlclient.jar present and no version9 jar, the check fails.
        if (version.equals("WLS_10_0") && !new File("." + fs + "classes" + fs + "weblogicclient9.jar").exists()
                && !new File("." + fs + "classes" + fs + "weblogic" + fs + "version9" + fs + "weblogic.jar").exists()
                && (!new File("." + fs + "classes" + fs + "weblogic" + fs + "version10" + fs + "weblogic.jar").exists()
                || !new File("." + fs + "classes" + fs + "weblogic" + fs + "version10" + fs + "wlclient.jar").exists()
                || !new File("." + fs + "classes" + fs + "weblogic" + fs + "version10" + fs + "wljmsclient.jar")
                .exists())) {
            String location = workingdir + File.separator + "working" + File.separator + "classes" + File.separator
                    + "weblogic" + File.separator + "version10";
            String error = FormatUtil.getString("weblogicclient10.jar.missing")
                    + FormatUtil.getString("weblogicclient10.jar.missing1", new String[]{location, ""});
            toreturn.setProperty("error", error);
            toreturn.setProperty("authentication", "failed");
            return toreturn;
        }
        // WLS 9 follows the same rule as 8.1: it fails only when both alternatives are absent.
        if (version.equals("WLS_9_0") && !new File("./classes/weblogicclient9.jar").exists()
                && !new File("./classes/weblogic/version9/weblogic.jar").exists()) {
            String location = workingdir + File.separator + "working" + File.separator + "classes" + File.separator
                    + "weblogic" + File.separator + "version9";
            String error = FormatUtil.getString("weblogicclient9.jar.missing")
                    + FormatUtil.getString("weblogicclient9.jar.missing1", new String[]{location, ""});
            toreturn.setProperty("error", error);
            toreturn.setProperty("authentication", "failed");
            return toreturn;
        }
        // Keys are renamed for the connector: HOST becomes targetName, PORT becomes port and
        // username becomes userName. getWLSConnection and getWLS12ErrorFormatMessage read these
        // names.
        props.setProperty("jarLocation", lookupObj.getThinJarLocation(p.getProperty("version")));
        props.setProperty("clientType", type);
        // Properties.setProperty rejects a null value, so absent credentials are left unset rather
        // than stored.
        if (username != null) {
            props.setProperty("userName", username);
        }
        if (password != null) {
            props.setProperty("password", password);
        }
        props.setProperty("targetName", host);
        props.setProperty("port", String.valueOf(port));
        props.setProperty("version", version);
        if (p.getProperty("sslenabled") != null) {
            props.setProperty("sslenabled", p.getProperty("sslenabled"));
        }
        try {
            // Limit in seconds for the whole connection attempt, including the agent and MLet
            // checks inside getWLSConnection.
            int timeout = 60;
            // A fresh executor is created for each call and shut down in the finally block below.
            // Shutdown does not interrupt a task that is still running.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            long Stime = System.currentTimeMillis();
            // The connection attempt runs in its own thread so that it can be bounded by the timeout
            Future<?> future = executor.submit(() -> {
                getWLSConnection(props, type);
            });
            try {
                // A normal return means getWLSConnection finished. Its outcome is then already in
                // the instance fields that are read below.
                future.get(timeout, TimeUnit.SECONDS);
            } catch (TimeoutException te) {
                // A timeout on WLS 12 is reported as an SSL protocol mismatch when SSL is enabled,
                // and as a socket timeout otherwise.
                if ("WLS_12_0".equals(version)) {
                    boolean sslEnabled = WeblogicUtil.isSslEnabled(p);
                    String weblogicError = sslEnabled ? "wls12.ssl.protocol.mismatch" : "wls12.socket.timeout";
                    merror = WeblogicUtil.getWLS12ErrorMessage(weblogicError, host, String.valueOf(port), username);
                } else {
                    merror = "am.webclient.urlavailability.connectiontimeoutreason.text";
                }
                // Interrupts the worker. mauthentication keeps whatever value it had when the wait
                // ended.
                future.cancel(true);
                AMLog.debug("ScheduleWeblogicDataCollection :: CheckAuthentication(): Connection timeout occurred. Time taken: "
                        + (System.currentTimeMillis() - Stime) + " ms");
            } catch (InterruptedException ie) {
                merror = "am.webclient.weblogic.thread.interrupt.exception";
                AMLog.debug("ScheduleWeblogicDataCollection :: CheckAuthentication(): Thread interrupted: "
                        + ie.getMessage());
            } catch (ExecutionException ee) {
                // The cause is whatever escaped getWLSConnection's own handlers. For WLS 12,
                // getWLS12ConnectionError maps it and the SSL flag to a code, and
                // getWLS12ErrorMessage formats that code. A null message falls through to
                // classification by exception type.
                Throwable cause = ee.getCause();
                boolean sslEnabled = WeblogicUtil.isSslEnabled(p);
                String wls12Error = "WLS_12_0".equals(version)
                        ? WeblogicUtil.getWLS12ErrorMessage(WeblogicUtil.getWLS12ConnectionError(cause, sslEnabled),
                        host, String.valueOf(port), username) : null;
                if (wls12Error != null) {
                    merror = wls12Error;
                } else if (cause instanceof SecurityException) {
                    merror = "eum.dc.errorcode.7005";
                } else if (cause instanceof IOException) {
                    merror = "am.webclient.weblogic.jmx.conn.failed";
                } else {
                    // The cause's class name is appended directly to the key, with no separator.
                    merror = "am.webclient.weblogic.unexpected.error" + cause.getClass().getName();
                }
                AMLog.debug("ScheduleWeblogicDataCollection :: CheckAuthentication(): ExecutionException while connecting to WebLogic. Host: "
                        + host + " Port: " + port + " Error: " + cause.getMessage());
            } catch (Exception e) {
                AMLog.debug("ScheduleWeblogicDataCollection :: CheckAuthentication(): Exception while connecting to WebLogic. Host: "
                        + host + " Port: " + port + " Error: " + e.getMessage());
                e.printStackTrace();
            } finally {
                executor.shutdown();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        // Each field is added only when non-null. fromDiscovery also adds the discovery properties
        // object, which Properties.put accepts even though it is not a String.
        if (mauthentication != null) {
            toreturn.setProperty("authentication", mauthentication);
        }
        if (merror != null) {
            toreturn.setProperty("error", merror);
        }
        if (mexception != null) {
            toreturn.setProperty("exception", mexception);
        }
        if (mWLSstackTrace != null) {
            toreturn.setProperty("WLSstackTrace", mWLSstackTrace);
        }
        if (fromDiscovery) {
            toreturn.put("DeepDiscoveryProps", tempProps);
        }
        return toreturn;
    }

    /**
     * This is a generic method to delete the data collection table's data having
     * resourceid as resourceid
     *
     * @param resourceid
     * @return true if deletion of data collection succeeds
     */
    @Override
    public boolean deleteDataCollection(int resourceid,Properties p) {
        String resourcename = null;
        String type = null;
        ResultSet set = null; 
        try {
        	// The LEFT OUTER JOIN still finds a monitor that has no AM_RESOURCECONFIG row. For
        	// WebLogic servers the DATABASENAME column is passed in p as "version" for the cache
        	// removal below.
        	set = AMConnectionPool.executeQueryStmt("SELECT AMO.RESOURCENAME AS RESOURCENAME, AMO.TYPE AS TYPE, ARC.DATABASENAME AS VERSION FROM AM_MANAGEDOBJECT AS AMO LEFT OUTER JOIN AM_RESOURCECONFIG AS ARC ON ARC.RESOURCEID=AMO.RESOURCEID WHERE AMO.RESOURCEID="+resourceid);
			if(set.next()){
				resourcename = set.getString("RESOURCENAME");
				type = set.getString("TYPE");
				if("WEBLOGIC-server".equals(type)){
					p.setProperty("version", set.getString("VERSION"));
				}
			}
			// The result set is closed here because the same variable is reused for the child
			// queries further down.
			AMConnectionPool.closeResultSet(set);
            try {
				// JBoss cache keys are the name plus "_" plus the port from ConfMonitorUtil, while
				// other types use the name alone. Failures here, including a null type when no row
				// was found, are printed and deletion continues.
				AMMBeanServerCacheHandler.getInstance().removeMBeanReference(type.equals("JBOSS-server")?resourcename+"_"+ConfMonitorUtil.getPortForConfMonitors(type, resourceid):resourcename,p);
			} catch (Exception exc) {
				exc.printStackTrace();
			}
            // A cluster monitor's own rows live in the two cluster tables. Errors are logged and
            // do not stop the rest of the deletion.
            if(SecurityUtil.isValid(type) && "WLS-Cluster".equals(type)){
            	try{                            
                    AMConnectionPool.executeUpdateStmt("DELETE FROM AM_WLS_CLUSTER WHERE ID="+resourceid);
                    AMConnectionPool.executeUpdateStmt("DELETE FROM AM_WLS_CLUSTERDATA WHERE ID="+resourceid);
                }
                catch(Exception exc){
                    exc.printStackTrace();
                    AMLog.debug("ScheduleWebLogicDataCollection :: deleteDataCollection() :: Exception occured while trying to delete Weblogic monitor with ResourceId - "+resourceid+" :: Error message - "+exc.getMessage());
                }
            }
            else if(SecurityUtil.isValid(type) && "WEBLOGIC-server".equals(type)){
            	// Each child WLS-Cluster monitor is deleted through this same method first, so its
            	// cluster rows, cache entry and managed object go with the server.
            	Vector childClusters = DBUtil.getChildMonitorsMatchingType(resourceid+"", "WLS-Cluster");
            	for(Object childID : childClusters){
            		deleteDataCollection(Integer.parseInt(((String)childID)), p);
            	}
            }
		} catch(Exception exc){
			exc.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(set);
		}
		// Computed from the type found above and passed on to deleteMO.
		boolean isMonitorDeletion = DBUtil.isValidMonitorType(type);
		boolean toReturn = false;
        TopoAPI tapi =  null;

        Vector childids = new Vector();
        String child = "";
        Statement stmt=null;
        long time = System.currentTimeMillis();
        try{
            // CAM attributes are removed before any other table. A failure here is only logged.
            CAMServerDBUtil.deleteAttributesOfResource(resourceid);
        }
        catch(Exception camExp){
            camExp.printStackTrace();
            AMLog.debug("ScheduleWebLogicDataCollection :: deleteDataCollection() :: Exception occured while trying to delete Weblogic monitor with ResourceId - "+resourceid+" :: Error message - "+camExp.getMessage());
        }
        
        try {
            tapi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
            
            /*
             * Collects the child resources level by level (at most six levels)
             */
            try{
                // This is a breadth-first walk: nextChild holds the comma-separated ids of one
                // level, and each query fetches the next level. Children of type WEBLOGIC-server
                // are excluded. For example, server 100 with child 200, whose child is 300, gives
                // levels "100", "200" and "300", and the third query returns nothing.
                StringBuilder allChild = new StringBuilder();
                StringBuilder nextChild = new StringBuilder(String.valueOf(resourceid));
                boolean childpresent = true;
                int count = 0;
                while(childpresent){
                    childpresent = false;
                    set = AMConnectionPool.executeQueryStmt("SELECT PCM.CHILDID FROM AM_PARENTCHILDMAPPER PCM, AM_ManagedObject MO WHERE PCM.PARENTID IN ("+nextChild.toString()+") AND PCM.CHILDID = MO.RESOURCEID AND MO.TYPE != 'WEBLOGIC-server'");
                    nextChild = new StringBuilder();
                    while(set.next()){
                        childpresent = true;
                        childids.add(set.getString("CHILDID"));
                        nextChild.append(set.getString("CHILDID")).append(",");
                    }
                    AMConnectionPool.closeResultSet(set);
                    if(childpresent){
                        // The trailing comma is removed only when a row was appended. An empty
                        // level leaves childpresent false, which ends the loop.
                        nextChild.deleteCharAt(nextChild.length() - 1);
                    }
                    // The counter stops the walk after six queries even if deeper children remain.
                    if(++count > 5){
                        break;
                    }
                }
                // The list starts with the resource's own id. Each child is added only if it
                // passes parseLongtoStr and SecurityUtil.isValid; rejected ids are logged and
                // skipped. For the example above, child becomes "100,200,300".
                allChild.append(resourceid).append(",");
                for(int i=0;i<childids.size();i++){
                    String childId = null;
                    try{
                        childId = AMSecurityUtil.parseLongtoStr(String.valueOf(childids.get(i)));
                        if(SecurityUtil.isValid(childId)){
                            allChild.append(childId).append(",");
                        }
                    }catch(Exception exception){
                        AMLog.debug("ScheduleWebLogicDataCollection :: deleteDataCollection() :: Exception while trying to validate child ID for deletion :: ChildID value - "+childId+" :: Parent Resource ID - "+resourceid+" :: Error message - "+exception.getMessage());
                        exception.getMessage();
                    }
                }
                if(allChild.length() != 0){
                    child = allChild.substring(0, allChild.length() - 1);
                }
                else{
                    child = String.valueOf(resourceid);
                }
            }
            catch(Exception exp){
                exp.printStackTrace();
            }
            // All deletions go into one batch. Statements are chosen by type, and when
            // SecurityUtil.isValid rejects the type, every type-specific group below is included.
            stmt = AMConnectionPool.getConnection().createStatement();
            stmt.addBatch( "delete from AM_JDBC where AM_JDBC.ID in ("+child+")");
            stmt.addBatch( "delete from AM_Thread where AM_Thread.ID in ("+child+")");
            // JVM data, server details, resource config, debug info, data-collection config and
            // the WLS stats entry are keyed by the resource id alone. The other tables use the
            // whole child list.
            stmt.addBatch( "delete from AM_JVMData where AM_JVMData.ID="+resourceid);
            stmt.addBatch( "delete from AM_Servlet where AM_Servlet.ID in ("+child+")");
            // This group covers WebLogic server and WebLogic Integration monitors.
            if(!SecurityUtil.isValid(type)|| "WEBLOGIC-server".equals(type) || "WEBLOGIC-Integration".equals(type)){
        	String deleteDisableStatsQuery = "delete from AM_WLS_DISABLE_STATS where RESOURCEID="+resourceid;
            stmt.addBatch( "delete from AM_WLS_JDBCData where AM_WLS_JDBCData.ID in ("+child+")");
            stmt.addBatch( "delete from AM_WLS_ThreadData where AM_WLS_ThreadData.ID in ("+child+")");
            stmt.addBatch( "delete from AM_WLS_ServerDetails where AM_WLS_ServerDetails.RESID="+resourceid);
            stmt.addBatch( "delete from AM_WLS_ServletData where AM_WLS_ServletData.ID in ("+child+")");
            stmt.addBatch( "delete from AM_RESOURCECONFIG where RESOURCEID="+resourceid);
            stmt.addBatch( "delete from AM_WLS_WebAppData where AM_WLS_WebAppData.WEBAPPID in ("+child+")");
            stmt.addBatch( "delete from AM_EJBCacheData where AM_EJBCacheData.EJBID in ("+child+")");
            stmt.addBatch( "delete from AM_EJBPoolData where AM_EJBPoolData.EJBID in ("+child+")");
            stmt.addBatch( "delete from AM_EJBTxData where AM_EJBTxData.EJBID in ("+child+")");
            stmt.addBatch( "delete from AM_WLS_GCData where AM_WLS_GCData.ID in ("+child+")");
            stmt.addBatch( "delete from AM_WLS_MemPoolData where AM_WLS_MemPoolData.ID in ("+child+")");
            stmt.addBatch( "delete from AM_WLS_GCImpactData where AM_WLS_GCImpactData.ID in ("+child+")");
            stmt.addBatch(deleteDisableStatsQuery);
            // On a managed server, the stats delete is also written out through
            // EnterpriseUtil.addUpdateQueryToFile. A failure there is logged and the batch still
            // runs.
            if (EnterpriseUtil.isManagedServer()) {
                try {
                    EnterpriseUtil.addUpdateQueryToFile(deleteDisableStatsQuery);
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.debug("ScheduleWebLogicDataCollection :: deleteDataCollection : Exception occured while Synchin AM_WLS_DISABLE_STATS to Admin " + e.getMessage());
                }
            }
			// Authentication info and startup arguments are stored only for WebLogic servers.
			if("WEBLOGIC-server".equals(type)){
				stmt.addBatch( "delete from AM_JBOSS_AUTHINFO where AM_JBOSS_AUTHINFO.RESOURCEID="+resourceid);
				stmt.addBatch( "delete from AM_WEBLOGIC_ARGS where RESOURCEID="+resourceid);
			}
            }
            // This is the JBoss group. Besides the table rows, it deletes the resource's
            // thread-dump files from disk.
            if(!SecurityUtil.isValid(type)|| "JBOSS-server".equals(type)){
            stmt.addBatch( "delete from AM_JB_WebAppData where AM_JB_WebAppData.RESOURCEID in ("+child+")");
            stmt.addBatch( "delete from AM_WAR where AM_WAR.WARID in ("+child+")");
            stmt.addBatch( "delete from AM_EJB where AM_EJB.EJBID in ("+child+")");
            stmt.addBatch( "delete from AM_JB_EJBData where AM_JB_EJBData.RESOURCEID in ("+child+")");
            stmt.addBatch( "delete from AM_EJBMethodDetails where AM_EJBMethodDetails.ejbid in ("+child+")");
            stmt.addBatch( "delete from AM_JB_JDBCData where AM_JB_JDBCData.ID in ("+child+")");
            stmt.addBatch( "delete from AM_JBOSS_AUTHINFO where AM_JBOSS_AUTHINFO.RESOURCEID="+resourceid);
            stmt.addBatch( "delete from AM_JBOSS_DETAILS where AM_JBOSS_DETAILS.RESOURCEID="+resourceid);
            JDK15Util.deleteDumpFiles(resourceid, AMSecurityUtil.AMFolders.JBOSSMONITOR_THREADUMP_FOLDER);
            }
            stmt.addBatch("delete from AM_MONITOR_DEBUG_INFO where RESOURCEID="+resourceid);
            stmt.addBatch( "delete from AM_DataCollectionConfig where AM_DataCollectionConfig.RESOURCEID="+resourceid);
            
            // EAR rows are matched by their parent id rather than by the child list.
            stmt.addBatch( "delete from AM_EAR where AM_EAR.PARENTID="+resourceid);
            if(!SecurityUtil.isValid(type)|| "WEBLOGIC-server".equals(type) || "WEBLOGIC-Integration".equals(type)){
                stmt.addBatch( "delete from AM_EJB where AM_EJB.EJBID in ("+child+")");
                stmt.addBatch( "delete from AM_WAR where AM_WAR.WARID in ("+child+")");
            }
            // WebLogic Integration process, application-view and message-broker rows are keyed by
            // the child list.
            if(!SecurityUtil.isValid(type)|| "WEBLOGIC-Integration".equals(type)){
                stmt.addBatch( "delete from AM_WLI_BPM where PROCESSID in ("+child+")");
                stmt.addBatch( "delete from AM_WLI_AI where APPVIEWID in ("+child+")");
                stmt.addBatch( "delete from AM_WLI_MB where MSGBROKERID in ("+child+")");
            }
            
            try{ 
            	// A batch failure is only printed. Topology and managed-object removal below still
            	// run, and the return value comes from deleteMO.
            	stmt.executeBatch();
            	stmt.close();
            }catch(Exception e){e.printStackTrace();}
            
            // For JBoss this block is skipped, so toReturn keeps its initial false.
            if(!"JBOSS-server".equals(type)){
				if (SecurityUtil.isValid(resourcename)) {
					ApplnDataCollectionHandler
							.getInstance()
							.deleteDataCollection(resourcename, "WEBLOGIC");
				}
				//For the weblogic we need to delete the topology also.
		        InetService mo = (InetService)tapi.getByName(resourcename);
		        if(SecurityUtil.isValid(mo) && !"WLS-Cluster".equalsIgnoreCase(type)){
		            tapi.deleteObject(mo, false, false);
		        }
				// call the deletemo by adding resourceid in the childids
				// vector
				childids.add(String.valueOf(resourceid));
				toReturn = DataCollectionControllerUtil.deleteMO(
						String.valueOf(resourceid), childids, true,isMonitorDeletion);
			}
            AMLog.debug("ScehduleWeblogicDataCollection :: deleteDataCollection() :: Completed deletion. Time Taken to delete all weblogic/JBoss Data "+(System.currentTimeMillis() - time)+" ms ");
        }catch(Exception e){
            AMLog.debug("ScehduleWeblogicDataCollection :: deleteDataCollection() :: Error occured while deleting weblogic/JBoss server");
            e.printStackTrace();
            toReturn = false;
        }finally{
            AMConnectionPool.closeResultSet(set);
        }
		return toReturn;
	}

	public static void setPreparedStmtValues(PreparedStatement pstmt,
			Vector childIdVec) throws Exception {
		// Binds each element as a string to parameters 1 to n. Elements must be Strings, and the
		// statement must have exactly n placeholders.
		int count = childIdVec.size();
		for (int i = 0; i < count; i++) {
			pstmt.setString(i + 1, (String) childIdVec.get(i));
		}
	}

	public static void setPreparedStmtLongValues(PreparedStatement pstmt,
			Vector childIdVec) throws Exception {
		// Each element goes through toString and Long.parseLong, so an Integer 42 and a String
		// "42" bind the same way. A non-numeric element throws NumberFormatException to the
		// caller.
		int count = childIdVec.size();
		for (int i = 0; i < childIdVec.size(); i++) {
			pstmt.setLong(i + 1, Long.parseLong(childIdVec.get(i)
					.toString()));
		}
	}

	public static void deleteChildDataCollection(Vector childIdVec,
			String compType) {
		PreparedStatement pstmt = null;
		try {
			// An empty vector does nothing. Otherwise compType selects the component tables. An
			// unrecognised compType deletes no component rows but still removes config rows and
			// managed objects.
			if (childIdVec.size() > 0) {
				StringBuilder query = null;
				int count = childIdVec.size();
				try {
					if ("WEBAPP".equals(compType)) {
						query = new StringBuilder();
						// DBQueryUtil.getInPreparedStmt(count) builds the IN clause with one
						// placeholder per id. That count matches the bindings made by
						// setPreparedStmtLongValues.
						query.append("delete from AM_WLS_WebAppData where WEBAPPID")
								.append(DBQueryUtil
										.getInPreparedStmt(count));
						pstmt = AMConnectionPool
								.getPreparedStatement(query.toString());
						setPreparedStmtLongValues(pstmt, childIdVec);
						pstmt.executeUpdate();
					} else if ("JDBC".equals(compType)) {
						query = new StringBuilder();
						query.append("delete from AM_JDBC where ID").append(
								DBQueryUtil.getInPreparedStmt(count));
						pstmt = AMConnectionPool
								.getPreparedStatement(query.toString());
						setPreparedStmtLongValues(pstmt, childIdVec);
						pstmt.executeUpdate();

						// Each statement is closed before pstmt is reassigned. The last one is
						// closed in finally.
						AMConnectionPool.closePreparedStatement(pstmt);
						query = new StringBuilder();
						query
								.append("delete from AM_WLS_JDBCData where ID")
								.append(DBQueryUtil.getInPreparedStmt(count));
						pstmt = AMConnectionPool
								.getPreparedStatement(query.toString());
						setPreparedStmtLongValues(pstmt, childIdVec);
						pstmt.executeUpdate();
					} else if ("EJB".equals(compType)) {
						query = new StringBuilder();
						query.append("delete from AM_EJBCacheData where EJBID")
								.append(DBQueryUtil.getInPreparedStmt(count));
						pstmt = AMConnectionPool
								.getPreparedStatement(query.toString());
						setPreparedStmtLongValues(pstmt, childIdVec);
						pstmt.executeUpdate();

						AMConnectionPool.closePreparedStatement(pstmt);
						query = new StringBuilder();
						query.append("delete from AM_EJBPoolData where EJBID")
								.append(DBQueryUtil.getInPreparedStmt(count));
						pstmt = AMConnectionPool
								.getPreparedStatement(query.toString());
						setPreparedStmtLongValues(pstmt, childIdVec);
						pstmt.executeUpdate();

						AMConnectionPool.closePreparedStatement(pstmt);
						query = new StringBuilder();
						query.append("delete from AM_EJBTxData where EJBID")
								.append(DBQueryUtil.getInPreparedStmt(count));
						pstmt = AMConnectionPool
								.getPreparedStatement(query.toString());
						setPreparedStmtLongValues(pstmt, childIdVec);
						pstmt.executeUpdate();

						AMConnectionPool.closePreparedStatement(pstmt);
						query = new StringBuilder();
						// For EJB components the JBoss EJB table is cleared too, keyed by
						// RESOURCEID instead of EJBID.
						query.append("delete from AM_JB_EJBData where RESOURCEID")
								.append(DBQueryUtil.getInPreparedStmt(count));
						pstmt = AMConnectionPool
								.getPreparedStatement(query.toString());
						setPreparedStmtLongValues(pstmt, childIdVec);
						pstmt.executeUpdate();
					} else if ("THREAD".equals(compType)) {
						query = new StringBuilder();
						query
								.append("delete from AM_WLS_ThreadData where ID")
								.append(DBQueryUtil.getInPreparedStmt(count));
						pstmt = AMConnectionPool
								.getPreparedStatement(query.toString());
						setPreparedStmtLongValues(pstmt, childIdVec);
						pstmt.executeUpdate();

						AMConnectionPool.closePreparedStatement(pstmt);
						query = new StringBuilder();
						query
								.append("delete from AM_Thread where ID")
								.append(DBQueryUtil.getInPreparedStmt(count));
						pstmt = AMConnectionPool
								.getPreparedStatement(query.toString());
						setPreparedStmtLongValues(pstmt, childIdVec);
						pstmt.executeUpdate();
					} else if ("Servlet".equals(compType)) {
						query = new StringBuilder();
						query.append("delete from AM_WLS_ServletData where ID")
								.append(DBQueryUtil.getInPreparedStmt(count));
						pstmt = AMConnectionPool
								.getPreparedStatement(query.toString());
						setPreparedStmtLongValues(pstmt, childIdVec);
						pstmt.executeUpdate();
					} else if ("WLSGC".equals(compType)) {
						query = new StringBuilder();
						query.append("delete from AM_WLS_GCData where ID")
								.append(DBQueryUtil.getInPreparedStmt(count));
						pstmt = AMConnectionPool
								.getPreparedStatement(query.toString());
						setPreparedStmtLongValues(pstmt, childIdVec);
						pstmt.executeUpdate();

						AMConnectionPool.closePreparedStatement(pstmt);
						query = new StringBuilder();
						query.append("delete from AM_WLS_GCImpactData where ID")
								.append(DBQueryUtil.getInPreparedStmt(count));
						pstmt = AMConnectionPool
								.getPreparedStatement(query.toString());
						setPreparedStmtLongValues(pstmt, childIdVec);
						pstmt.executeUpdate();

					} else if ("WLSMEMPOOL".equals(compType)) {
						query = new StringBuilder();
						query
								.append("delete from AM_WLS_MemPoolData where ID")
								.append(DBQueryUtil.getInPreparedStmt(count));
						pstmt = AMConnectionPool
								.getPreparedStatement(query.toString());
						setPreparedStmtLongValues(pstmt, childIdVec);
						pstmt.executeUpdate();
					}
				} finally {
					// This closes the last component statement before pstmt is reused for the
					// config delete. The outer finally then closes that config statement.
					AMConnectionPool.closePreparedStatement(pstmt);
				}
				// The config rows are deleted by COMPONENTID for every component type, including
				// unrecognised ones.
				query = new StringBuilder();
				query.append("delete from AM_DataCollectionConfig where COMPONENTID")
						.append(DBQueryUtil.getInPreparedStmt(count));
				pstmt = AMConnectionPool.getPreparedStatement(query.toString());
				setPreparedStmtLongValues(pstmt, childIdVec);
				pstmt.executeUpdate();

				// The child managed objects are removed with the literal parent id "000".
				DataCollectionControllerUtil.deleteMO("000", childIdVec, true);
			}
		} catch (Exception ex) {
			// Any failure stops the remaining deletes but is only printed, so earlier deletes stay
			// done.
			ex.printStackTrace();
		} finally {
			try {
				AMConnectionPool.closePreparedStatement(pstmt);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void getWLSConnection(Properties prop, String type) {

		Client server = null;
		String version = prop.getProperty("version");
		try {
			AMLog
					.debug("ScheduleWeblogicDataCollection : getWLSConnection() :: "
							+ "Trying to get MBeanServerConnection for Weblogic Server"
							+ " Hostname : "
							+ prop.getProperty("targetName")
							+ " Port : "
							+ prop.getProperty("port")
							+ " Version : " + version);

			// Besides throwing, the connector can report a failure by leaving an "exception" entry
			// in prop. The check below reads that entry.
			server = AMJMXConnectorFactory.getClient(version, prop);

			if (!SecurityUtil.isValid(prop.getProperty("exception"))) {
				// The MBeanServerId of the delegate MBean is read as a probe. Authentication
				// changes only when a valid id comes back.
				ObjectName agent = new ObjectName(
						"JMImplementation:type=MBeanServerDelegate");
				String id = (String) server.getAttribute(agent, "MBeanServerId");
				if (SecurityUtil.isValid(id)) {

					// WLS 12 passes on the probe alone. Other versions must also pass the agent or
					// MLet checks.
					if ("WLS_12_0".equals(version)) {
						mauthentication = "passed";
						AMLog
								.debug("ScheduleWeblogicDataCollection : getWLSConnection() :: "
										+ "Established Server Connection "
										+ server);
					} else {

						try {
							new ObjectName(
									"AdventNet_Agent:Type=MLet,Name=MBeanDeployer");
							// If the agent MBean is registered, an AgentVersion of 2 passes.
							// Otherwise canDeployMLet decides. For example, AgentVersion 1 with
							// canDeployMLet false gives "failed" with the agent-mismatch message.
							Set<ObjectInstance> mbeanRef = server
									.queryMBeans(new ObjectName(
											"AdventNet_Agent:Name=WLSDCMBean"),
											null);
							if (SecurityUtil.isValid(mbeanRef)
									&& (!SecurityUtil.isValid(mbeanRef) || !mbeanRef
											.isEmpty())) {
								try {
									// Unboxing a missing or non-Integer attribute throws. The
									// catch below then falls back to canDeployMLet alone.
									int temp = (Integer) server.getAttribute(
											new ObjectName(
													"AdventNet_Agent:Name=WLSDCMBean"),
											"AgentVersion");
									if (temp == 2
											|| AMMBeanServerCacheHandler
													.canDeployMLet(server)) {
										mauthentication = "passed";
									} else {
										mauthentication = "failed";
										merror = FormatUtil
												.getString("am.webclient.weblogic.agent.mismatch");
									}

								} catch (Exception e) {
									if (AMMBeanServerCacheHandler
											.canDeployMLet(server)) {
										mauthentication = "passed";
									} else {
										mauthentication = "failed";
										merror = FormatUtil
												.getString("am.webclient.weblogic.agent.mismatch");
									}
								}
							} else {
								// With no agent registered, passing depends only on whether an
								// MLet can be deployed. Failure reports the deploy-error message.
								if (AMMBeanServerCacheHandler
										.canDeployMLet(server)) {
									mauthentication = "passed";
								} else {
									mauthentication = "failed";
									merror = FormatUtil
											.getString("am.webclient.weblogic.mlet.deploy.error.msg");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							mauthentication = "failed";
							merror = FormatUtil
									.getString("am.webclient.weblogic.mlet.deploy.error.msg");
						}
					}
				}
				//Checking whether the call is from the Discovery Engine
				if (prop.containsKey("isFromDiscovery")
						&& prop.getProperty("isFromDiscovery").equalsIgnoreCase(
								"true")) {
					AMLog.logDiscoveryInfo("ScheduleWeblogicDataCollection: getWLSConnection() ::  "
							+ " :: isADDMDiscoveryRunning - true");
					getJdbcUrlDetailsForDiscovery(type, version, server,
							tempProps);
				}
			} else if (prop.getProperty("exception").indexOf(
					"ClientRuntimeException") != -1) {
				mauthentication = "failed";
				merror = "Invalid username and/or password";
			} else {
				mauthentication = "failed";
				AMLog.debug("ScheduleWeblogicDataCollection: getWLSConnection() :: "
						+ "Exception Occured : "
						+ prop.getProperty("exception"));

				// For WLS 12 the exception text itself is used as the error code. When no message
				// maps, the exact values "anonymous_user" and "authentication failure" are checked
				// next, then text containing "ConnectException", and finally the raw text is
				// reported.
				String wls12Error = "WLS_12_0".equals(version)
						? getWLS12ErrorFormatMessage(prop.getProperty("exception"), prop)
						: null;
				if (wls12Error != null) {
					merror = wls12Error;
				} else if (prop.getProperty("exception").equals(
						"anonymous_user")) {
					String reason = FormatUtil
							.getString("weblogic.mbean.restriction");
					merror = reason;
				} else if (prop.getProperty("exception").equals(
						"authentication failure")) {
					merror = FormatUtil
							.getString("am.webclient.discovery.host.authentication.text");
				}
				else if (prop.getProperty("exception").indexOf("ConnectException") != -1) {
					merror = FormatUtil
							.getString("am.webclient.connectexception.text");
				} 
				else {
					merror = "Exception : " + prop.getProperty("exception");
				}
				// The raw exception text and stack trace are recorded on every path of this
				// branch.
				mexception = prop.getProperty("exception");
				mWLSstackTrace = prop.getProperty("WLSstackTrace");
			}

		} catch (ClientRuntimeException e){ 
			// A thrown ClientRuntimeException means bad credentials. For JBoss the text is
			// replaced: a SecurityException target keeps the credentials wording, anything else
			// gets the discovery error text, and both add the message wrapped at 75 characters.
			Throwable t = e.getTargetException();
			mauthentication = "failed";
			merror = "Invalid username and/or password";
			mexception = e.getMessage();
			if ("JBOSS-server".equals(type)) {

				if (t instanceof SecurityException) {
					merror = (FormatUtil
							.getString("Invalid username and/or password"))
							+ "<br>" + (FormatUtil.getString("Error Message")) + ":<br>" + StrUtil.wrapWord(mexception, 75, " ");
					// The return skips the generic JBoss message. The finally block still
					// disconnects.
					return;
				}

				merror = FormatUtil.getString("am.webclient.jboss.discoveryerrormessage6.text")
						+ "<br>" + (FormatUtil.getString("Error Message")) + ":<br>" + StrUtil.wrapWord(mexception, 75, " ");
			}
		} catch(Exception e){
        	// JBoss separates ConnectException from other failures. WLS 12 maps the exception to a
        	// friendly message. For other versions only mauthentication changes, and merror keeps
        	// its prior value.
        	mauthentication = "failed";
            if ("JBOSS-server".equals(type)) {
                mexception = e.getMessage();
                if (e instanceof ConnectException)
                    merror = (FormatUtil.getString("am.webclient.jboss.discoveryerrormessage5.text", new String[]{OEMUtil.getOEMString("product.name")})) + "<br>" + (FormatUtil.getString("Error Message")) + ":<br>" + StrUtil.wrapWord(mexception, 75, " ");
                else
                    merror = FormatUtil.getString("am.webclient.jboss.discoveryerrormessage6.text") + "<br>" + (FormatUtil.getString("Error Message")) + ":<br>" + StrUtil.wrapWord(mexception, 75, " ");
            } else if ("WLS_12_0".equals(version)) {
            	mexception = e.getMessage();
            	boolean sslEnabled = WeblogicUtil.isSslEnabled(prop);
            	String wls12FriendlyError = getWLS12ErrorFormatMessage(
            			WeblogicUtil.getWLS12ConnectionError(e, sslEnabled), prop);
            	if (wls12FriendlyError != null) {
            		merror = wls12FriendlyError;
            	}
            }
        } catch (LinkageError err1) {
        	// NoClassDefFoundError and NoSuchMethodError mean the client jars are missing or do
        	// not match, and they are reported as such. Any other LinkageError is rethrown and
        	// reaches CheckAuthentication as an ExecutionException.
        	boolean isClassloadingMismatch = (err1 instanceof NoClassDefFoundError)
        			|| (err1 instanceof NoSuchMethodError);
        	if (!isClassloadingMismatch) {
        		throw err1;
        	} else {
        		err1.printStackTrace();
        		mauthentication = "failed";
				if ("WLS_12_0".equals(version)) {
					merror = WeblogicUtil.getWLS12JarMissingMessage();
				} else {
					merror = FormatUtil.getString(
							"am.weblogic.discovery.supportfile.text",
							new String[] { UserUtil.getSupportMailID() });
				}
        	}
        } finally {
            // The disconnect runs on every path, including the early return. server is still null
            // when getClient itself threw.
            if(SecurityUtil.isValid(server)) {
                server.disconnect();
            }
        }

	}

	/**
	 * Resolves a WLS 12c error code to the message shown to the user.
	 */
	private String getWLS12ErrorFormatMessage(String errorCode, Properties prop) {
		// These are the keys CheckAuthentication stores in props, so the host, port and user named
		// in the message are the ones just tried.
		return WeblogicUtil.getWLS12ErrorMessage(errorCode,
				prop.getProperty("targetName"),
				prop.getProperty("port"),
				prop.getProperty("userName"));
	}

	/**
	 * Only types containing "WEBLOGIC" are queried; other types store an empty list. Versions 9,
	 * 10 and 12 read "Url" from the JDBC driver parameter beans. Older versions read DatabaseName
	 * from each connection pool's "Properties". The list is stored under "JDBCConnectionUrl" in
	 * the tempProps object passed in.
	 */
	public void getJdbcUrlDetailsForDiscovery(String type, String version,
			Client server, Properties tempProps) {

		try {
			String objectName = "";
			List<String> jdbcConnections = new ArrayList<String>();
			Iterator it = null;
			if (type.indexOf("WEBLOGIC") != -1) {

				if (version.equals("WLS_12_0") || version.equals("WLS_10_0")
						|| version.equals("WLS_9_0")) {
					objectName = "*:Type=weblogic.j2ee.descriptor.wl.JDBCDriverParamsBean,*";
				}

				if (version.equals("WLS_12_0") || version.equals("WLS_10_0")
						|| version.equals("WLS_9_0")) {
					// A failure while reading any driver bean jumps to the outer catch, so no list
					// is stored for this call.
					Set s = server.queryMBeans(new ObjectName(objectName), null);
					it = s.iterator();
					while (it.hasNext()) {
						ObjectInstance o = (ObjectInstance) it.next();
						ObjectName name = o.getObjectName();
						name.getKeyProperty("Name");
						String url = (String) server.getAttribute(name, "Url");
						if (SecurityUtil.isValid(url)) {
							jdbcConnections.add(url);
						}
					}
				} else {
					objectName = "*:Type=JDBCConnectionPoolRuntime,*";
					// Here errors are caught inside the branch, so the URLs gathered before a
					// failure are still stored.
					try {
						Set s2 = server.queryMBeans(new ObjectName(objectName),
								null);
						it = s2.iterator();
						while (it.hasNext()) {
							ObjectInstance o = (ObjectInstance) it.next();
							ObjectName name = o.getObjectName();
							name.getKeyProperty("Name");
							Properties p = (Properties) server.getAttribute(
									name, "Properties");
							String url = p.getProperty("DatabaseName");
							if (url != null) {
								jdbcConnections.add(url);
							}
						}
					} catch (Exception ee) {
						ee.printStackTrace();
					}
				}

			}
			tempProps.put("JDBCConnectionUrl", jdbcConnections);
		} catch (Exception ee) {
			ee.printStackTrace();
		}

	}
}
