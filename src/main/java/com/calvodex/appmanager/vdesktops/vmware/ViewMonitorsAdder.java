/*
 * Creates the monitors that make up a view horizon group and attaches each one to that group's
 * resource id. Each add method first calls isViewComponentAlreadyPresent. On -1 it creates the
 * monitor, stores its arguments, links it to the group and schedules a data collector. Otherwise
 * it only links the existing monitor when the monitor is missing from the group's child list. The
 * constructor loads that child list once, so links made later by the same instance are not seen
 * until loadChildIdsOfHorizonGroup runs again. Exceptions inside the add methods are printed and
 * swallowed, so one failed component does not stop the caller's other add calls.
 */
package com.calvodex.appmanager.vdesktops.vmware;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.discovery.HostDiscoveryHandler;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.MGUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.calvodex.appmanager.vdesktops.vmware.HorizonConstants.ViewComponent;
import com.calvodex.appmanager.vservers.vmware.VMWareDAO;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class ViewMonitorsAdder {
    
    /**
     * Resource id of the horizon group. It is the parent id for the child lookup and, as a string,
     * the group argument of every updateManagedApplicationResources call.
     */
    private Integer viewHAID;
    /**
     * Connection broker host. It is the lookup key and display name suffix in addConnectionBroker,
     * and it is bound again in the CONNECTIONBROKER arguments row.
     */
    private String hostName;
    /**
     * Together with password and version, used only by the CONNECTIONBROKER branch of
     * insertArgumentsforResource.
     */
    private String userName;
    private String password;
    private int version;
    /**
     * Copied into AM_ScriptArgs, the database discovery properties and the vcenter discover args,
     * so every monitor added here shares one poll interval.
     */
    private int pollIntervalInSeconds;
    /**
     * Holds child ids as strings, which is why isNotAChildOfHorizonGroup converts the int id
     * before comparing.
     */
    ArrayList<String> childIdsOfHorizonGroup;

    /**
     * VERSION and POLLINGINTERVAL must be Integer values in discoveryArgs. A missing key fails on
     * unboxing with NullPointerException, and another type fails with ClassCastException. The
     * string keys may be absent and simply become null.
     */
    public ViewMonitorsAdder(int viewHAID, HashMap<String, Object> discoveryArgs) {

        this.viewHAID = viewHAID;

        this.hostName = (String) discoveryArgs.get("HOSTNAME");
        this.userName = (String) discoveryArgs.get("USERNAME");
        this.password = (String) discoveryArgs.get("PASSWORD");
        this.version = (Integer) discoveryArgs.get("VERSION");
        this.pollIntervalInSeconds = (Integer) discoveryArgs.get("POLLINGINTERVAL");

        try {
            loadChildIdsOfHorizonGroup();
            AMLog.debug("HorizonDiscovery::ViewMonitorsAdder : child ids " + childIdsOfHorizonGroup);
        } catch (Exception e) {
            // Construction fails here rather than leaving childIdsOfHorizonGroup null, which would
            // otherwise surface later as a NullPointerException in isNotAChildOfHorizonGroup.
            throw new RuntimeException("ViewMonitorsAdder :: loadChildIdsOfHorizonGroup :: Unable to fetch childs from AM_PARENTCHILDMAPPER for PARENTID " + viewHAID, e);
        }
    }
    
    public Integer getViewHAID() {
	return viewHAID;
    }

    /**
     * Loads all the monitor's ids contained in this view horizon group
     */
    public void loadChildIdsOfHorizonGroup() throws Exception {
	// Replaces the whole list, so calling it again after adding monitors refreshes what
	// isNotAChildOfHorizonGroup sees.
	childIdsOfHorizonGroup = DBUtil.getChildIdsFromParentChildMapper(viewHAID);
    }

    /**
     * Checks whether the particular monitor is not present in this view horizon group
     * @return true if the group doesn't contain the monitor
     */
    private boolean isNotAChildOfHorizonGroup(int moResourceId) {
	// Compares text, e.g. id 10000123 is looked up as "10000123" with equals, so the stored ids
	// must have the same plain decimal form.
	return !childIdsOfHorizonGroup.contains(String.valueOf(moResourceId));
    }

    /**
     * Writes one AM_ScriptArgs row with fixed values: empty arguments, output file and mode, "="
     * as delimiter and a 120 timeout. Callers pass the monitored host or domain as scriptName and
     * pass the field value for the interval parameter, which shadows the field.
     */
    public void insertScriptArgs(int resID, String scriptName, String displayName, int pollIntervalInSeconds) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_ScriptArgs(resourceid,scriptname,arguements,opfile,opdelimiter,timeout,mode,displayname,pollinterval,serversite,executiondirectory,serverpath) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");
            ps.setInt(1, resID);
            ps.setString(2, scriptName);
            ps.setString(3, "");
            ps.setString(4, "");
            ps.setString(5, "=");
            ps.setInt(6, 120);
            ps.setString(7, "");
            ps.setString(8, displayName);
            ps.setInt(9, pollIntervalInSeconds);
            ps.setString(10, "");
            ps.setString(11, "");
            ps.setString(12, "");
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (SQLException | NmsStorageException | UserTransactionException e) {
            throw e;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    /**
     * The order matters: mocreate supplies the resource id every later step needs, and the
     * collector is scheduled only after the script args, arguments row, dependencies and group
     * link are stored.
     */
    public void addConnectionBroker() {
        int cbResId = isViewComponentAlreadyPresent(ViewComponent.CONNECTIONBROKER, hostName);
        // -1 is the sentinel isViewComponentAlreadyPresent returns when no row matches or the
        // lookup fails.
        boolean connectionBrokerNotExists = cbResId == -1;
        try {
            if (connectionBrokerNotExists) {
                String displayName = "View Connection Broker_" + hostName;
                cbResId = NewMonitorUtil.mocreate(displayName, hostName, "ViewConnectionBroker", -1);
                // When mocreate returns -1, nothing further is written and no exception is raised,
                // so the caller cannot tell the broker was not added.
                boolean monitorSuccessfullyCreated = cbResId != -1;
                if (monitorSuccessfullyCreated) {
                    insertScriptArgs(cbResId, hostName, displayName, pollIntervalInSeconds);
                    HashMap<String, Object> confMonTypeProps = DBUtil.getConfMonitorTypeDetails("ViewConnectionBroker");
                    int baseId = (Integer) confMonTypeProps.get("TYPEID");
                    insertArgumentsforResource(cbResId, baseId, ViewComponent.CONNECTIONBROKER, null);
                    addGroupTypeDependency(cbResId, "ViewConnectionBroker");
                    // Links the new monitor by passing its id as a one-element array with the
                    // group id as text.
                    MGUtil.updateManagedApplicationResources(viewHAID.toString(), "-", new String[]{String.valueOf(cbResId)}, new Vector());
                    
                    String baseType = (String) confMonTypeProps.get("BASETYPE");
                    String amCreated = (String) confMonTypeProps.get("AMCREATED");
                    String dcClass = (String) confMonTypeProps.get("DCCLASS");
                    String dcType = (String) confMonTypeProps.get("DCTYPE");

                    Properties p = DataCollectionControllerUtil.getAttributeProps("ViewConnectionBroker");
                    AM_KeyValueDataCollector amkv = new AM_KeyValueDataCollector(String.valueOf(cbResId), hostName, "ViewConnectionBroker", baseType, baseId, p, amCreated, dcClass, dcType);
                    // The first run is scheduled at the current time. The collector is then
                    // registered in resid_instance under the same string id used for the group
                    // link.
                    Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv, System.currentTimeMillis());
                    AMScriptProcess.resid_instance.put(String.valueOf(cbResId), amkv);
                    AppManagerUtil.logMonitorAdditon(String.valueOf(cbResId), "System Operation");
                }
            } else if (isNotAChildOfHorizonGroup(cbResId)) {
                MGUtil.updateManagedApplicationResources(viewHAID.toString(), "-", new String[]{String.valueOf(cbResId)}, new Vector());
            }
        } catch (Exception sqe) {
            // Any failure, including one after mocreate succeeded, is only printed, so a partly
            // configured monitor can remain.
            sqe.printStackTrace();
        }
    }
    /**
     * Adds the events database server as a monitor in this view horizon group
     */
    public void addDBMonitor(String dbHost, String dbPort, String username, String password, String instance, String serverType) {
        // Resolution replaces dbHost with its canonical name and fills hostIp with the address. On
        // UnknownHostException, dbHost keeps the caller's value and hostIp stays null.
        String hostIp = null;
        try {
            InetAddress inetAddr = InetAddress.getByName(dbHost);
            dbHost = inetAddr.getCanonicalHostName();
            hostIp = inetAddr.getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        // Stays false when the first lookup by name finds the monitor. resourceID then holds that
        // id and only the group-link branch can run.
        boolean isMonitorNotExists = false;

        // Two lookups are made, first by name and then by address. For example, name h, address a,
        // SQLSERVER and port 1433 give "IF-h_MSSQL-DB-server_1433" and then
        // "IF-a_MSSQL-DB-server_1433".
        String dbResourceName = formResourceName(dbHost,serverType,dbPort);

        int resourceID = isViewComponentAlreadyPresent(ViewComponent.EVENTSDB,dbResourceName);
        boolean isMonitorNotFoundByDBName = resourceID == -1;
        
        if (isMonitorNotFoundByDBName){
            dbResourceName= formResourceName(hostIp,serverType,dbPort);
            resourceID = isViewComponentAlreadyPresent(ViewComponent.EVENTSDB,dbResourceName);
            isMonitorNotExists = resourceID == -1;
        }

        try {
            if (isMonitorNotExists) {
                // The discovery input is keyed by "ip:port", e.g. "a:1433", and nested under
                // HOST_CONFIG in disc.
                Properties p = new Properties();
                p.setProperty("HOST_IP", hostIp);
                p.setProperty("SERVER_TYPE", "MSSQLDB");
                p.setProperty("SUBNET_MASK", "255.255.255.0");
                p.setProperty("PORT", dbPort);

                Hashtable<String, Properties> hostconfig = new Hashtable();
                hostconfig.put(hostIp + ":" + dbPort, p);

                Hashtable<String, Hashtable<String, Properties>> disc = new Hashtable();
                disc.put("HOST_CONFIG", hostconfig);

                Properties dcprop = new Properties();
                dcprop.setProperty("forceadd", "true");
                dcprop.setProperty("HOST", dbHost);
                dcprop.setProperty("PORT", dbPort);
                dcprop.setProperty("username", username);
                dcprop.setProperty("password", password);
                dcprop.setProperty("instance", instance);
                dcprop.setProperty("driverType", "microsoftjdbcdriver");
                
                // A msinstance system property replaces the caller's instance, unless it holds the
                // placeholder "--Named Instance--".
                if(System.getProperty("msinstance")!=null && !System.getProperty("msinstance").equals("--Named Instance--"))
                dcprop.setProperty("instance", System.getProperty("msinstance"));
                
                
                dcprop.setProperty("pollinterval", String.valueOf(pollIntervalInSeconds));

                HostDiscoveryHandler handler = new HostDiscoveryHandler();
                boolean success = handler.discoverHost(disc, dcprop);

                // the password must not reach the log
                Properties loggedProps = (Properties) dcprop.clone();
                // Removing the password from the clone leaves it in dcprop, which was already
                // passed to discoverHost.
                loggedProps.remove("password");
                AMLog.info("VMwareHorizonViewUtil : addEventsDBMonitor : dcprop( " + viewHAID + " ) " + success + "======> " + loggedProps);

                // The new resource id is read from dcprop under "id" after discoverHost. The
                // monitor is linked to the group only when discovery reported success and that id
                // is present.
                String dbRESID = dcprop.getProperty("id");
                if (success && dbRESID != null) {
                    MGUtil.updateManagedApplicationResources(viewHAID.toString(), "-", new String[]{String.valueOf(dbRESID)}, new Vector());
                    DataCollectionControllerUtil.updateUnManageMonitors(new String[0], dbRESID);
                }
                AppManagerUtil.logMonitorAdditon(String.valueOf(dbRESID), "System Operation");
            } else if (isNotAChildOfHorizonGroup(resourceID)) {
                MGUtil.updateManagedApplicationResources(viewHAID.toString(), "-", new String[]{String.valueOf(resourceID)}, new Vector());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the name used to find an existing database monitor. Any serverType other than
     * "SQLSERVER", including null, yields the Oracle form, e.g. host h, type X, port 1521 gives
     * "IF-h_ORACLE-DB-server_1521".
     */
    private String formResourceName(String dbHost, String serverType, String dbPort) {
        boolean isSQLServer = "SQLSERVER".equals(serverType);
        StringBuilder builder = new StringBuilder("IF-").append(dbHost);
        builder = isSQLServer ? builder.append("_MSSQL-DB-server_") : builder.append("_ORACLE-DB-server_");
        builder.append(dbPort);
        return builder.toString();
    }
    /**
     * For Events Query monitoring
     *
     * @param tableNamePrefix prefix of the events table name
     */
    public void addQueryMonitor(String dbHost, String dbPort, String dbName, String serverType, String tableNamePrefix) {
        // Despite its name, hostIp holds the canonical host name, falling back to dbHost unchanged
        // when resolution fails. That name is the lookup key, HOSTNAME argument and collector
        // host, while mocreate and the display name use dbHost.
        String hostIp = null;        
        try {
            hostIp = InetAddress.getByName(dbHost).getCanonicalHostName();
        } catch (UnknownHostException uhe) {
            hostIp = dbHost;
        }
        
        int qmResid = isViewComponentAlreadyPresent(ViewComponent.EVENTSQUERY, hostIp);
        boolean isMonitorNotExists = qmResid == -1;
        
        try {
            if (isMonitorNotExists) {
                String displayName = "View Events Query_" + dbHost;
                qmResid = NewMonitorUtil.mocreate(displayName, dbHost, "QueryMonitor", -1,2);
                if (qmResid != -1) {
                    String databaseType = "MsSQL";
                    // "SQLSERVER" selects MsSQL; every other value, including null, selects
                    // Oracle.
                    if (!"SQLSERVER".equals(serverType)) {
                        databaseType = "Oracle";
                    }
                    insertScriptArgs(qmResid, dbHost, displayName, pollIntervalInSeconds);
                    // The prefix is joined directly into the table name, e.g. "ev_" gives "SELECT
                    // * FROM ev_EVENT WHERE ...". The query returns unacknowledged AUDIT_FAIL and
                    // ERROR events, newest first.
                    String eventQueries = "SELECT * FROM " + tableNamePrefix + "EVENT"
                            + " WHERE Severity IN ('AUDIT_FAIL', 'ERROR') AND Acknowledged=0 ORDER BY Time DESC";
                    Properties configProps = new Properties();
                    configProps.setProperty("HOSTNAME", hostIp);
                    configProps.setProperty("PORT", dbPort);
                    configProps.setProperty("DB", databaseType);
                    configProps.setProperty("PASSWORD", "");
                    configProps.setProperty("DBNAME", dbName);
                    configProps.setProperty("JDBC_URL", "");
                    configProps.setProperty("SHOW_QUERY_OP", "no");                    
                    configProps.setProperty("QUERIES", eventQueries);
                    configProps.setProperty("HostType", "false");
                    configProps.setProperty("driverType", "microsoftjdbcdriver");
                    
                    HashMap<String, Object> confMonTypeProps = DBUtil.getConfMonitorTypeDetails("QueryMonitor");
                    int baseid = (Integer) confMonTypeProps.get("TYPEID");
                    insertArgumentsforResource(qmResid, baseid, ViewComponent.EVENTSQUERY, configProps);
                    addGroupTypeDependency(qmResid, "QueryMonitor");
                    // Creates the data table named from the new id, e.g. 10000050 gives
                    // AM_10000050_MinMaxAvgData, before the collector is scheduled.
                    NewMonitorUtil.createDataTables(qmResid, "QueryMonitor", "AM_"+qmResid+"_MinMaxAvgData");
                    MGUtil.updateManagedApplicationResources(viewHAID.toString(), "-", new String[]{String.valueOf(qmResid)}, new Vector());
                    // The database, query, directory and vcenter paths call this after linking;
                    // the connection broker path does not.
                    DataCollectionControllerUtil.updateUnManageMonitors(new String[0], String.valueOf(qmResid));
                    
                    Properties p = DataCollectionControllerUtil.getAttributeProps("QueryMonitor");
                    AM_KeyValueDataCollector amkv = new AM_KeyValueDataCollector(String.valueOf(qmResid), hostIp, "QueryMonitor",
                            (String) confMonTypeProps.get("BASETYPE"), baseid, p,
                            (String) confMonTypeProps.get("AMCREATED"),
                            (String) confMonTypeProps.get("DCCLASS"),
                            (String) confMonTypeProps.get("DCTYPE"));
                    // Query monitors go to the "QueryMonitor" scheduler, while the broker,
                    // directory and vcenter collectors use "KeyValue_Monitor".
                    Scheduler.getScheduler("QueryMonitor").scheduleTask(amkv, System.currentTimeMillis());
                    AMScriptProcess.resid_instance.put(String.valueOf(qmResid), amkv);
                    AppManagerUtil.logMonitorAdditon(String.valueOf(qmResid), "System Operation");
                }
            } else if (isNotAChildOfHorizonGroup(qmResid)) {
                MGUtil.updateManagedApplicationResources(viewHAID.toString(), "-", new String[]{String.valueOf(qmResid)}, new Vector());
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }
    
    /**
     * Adds the Active Directory domain as a monitor in this view horizon group
     */
    public void addADDomainMonitor(String domain, String username) {
        // The lookup sits inside the try as well, so every failure in this method is printed and
        // swallowed. The domain serves as resource name, display name suffix, script name and
        // HOSTNAME argument, and the stored password is empty.
        try {

            int adResid = isViewComponentAlreadyPresent(ViewComponent.ACTIVE_DIRECTORY, domain);
            boolean isADMonitorNotExists = adResid == -1;
            
            if (isADMonitorNotExists) {
                String displayName = "View Domain_" + domain;

                adResid = NewMonitorUtil.mocreate(displayName, domain, "ActiveDirectory", -1);
                if (adResid!=-1) {
                    insertScriptArgs(adResid, domain, displayName, pollIntervalInSeconds);
                    HashMap<String, Object> confMonTypeProps = DBUtil.getConfMonitorTypeDetails("ActiveDirectory");
                    int baseid = (Integer) confMonTypeProps.get("TYPEID");
                    
                    Properties configProps = new Properties();
                    configProps.setProperty("HOSTNAME", domain);
                    configProps.setProperty("USERNAME", username);
                    configProps.setProperty("PASSWORD", "");
                    insertArgumentsforResource(adResid, baseid, ViewComponent.ACTIVE_DIRECTORY, configProps);
                    addGroupTypeDependency(adResid, "ActiveDirectory");
                    MGUtil.updateManagedApplicationResources(viewHAID.toString(), "-", new String[]{String.valueOf(adResid)}, new Vector());
                    DataCollectionControllerUtil.updateUnManageMonitors(new String[0], String.valueOf(adResid));                 

                    Properties p = DataCollectionControllerUtil.getAttributeProps("ActiveDirectory");
                    AM_KeyValueDataCollector amkv = new AM_KeyValueDataCollector(String.valueOf(adResid), domain, "ActiveDirectory",
                            (String) confMonTypeProps.get("BASETYPE"), baseid, p, (String) confMonTypeProps.get("AMCREATED"),
                            (String) confMonTypeProps.get("DCCLASS"), (String) confMonTypeProps.get("DCTYPE"));
                    
                    Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv, System.currentTimeMillis());
                    AMScriptProcess.resid_instance.put(String.valueOf(adResid), amkv);
                    AppManagerUtil.logMonitorAdditon(String.valueOf(adResid), "System Operation");

                }
            } else if (isNotAChildOfHorizonGroup(adResid)) {
                MGUtil.updateManagedApplicationResources(viewHAID.toString(), "-", new String[]{String.valueOf(adResid)}, new Vector());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the vCenter as a monitor group in this view horizon group
     */
    public void addVCenterHAI(String vcHost, String vcPort, String username, String password) {
        // The vcenter is created as a managed application through createManagedApplication rather
        // than mocreate. A null result means nothing is added.
        int vcenterResourceId = isViewComponentAlreadyPresent(ViewComponent.VCENTER,vcHost);
        boolean isMonitorNotExists = vcenterResourceId == -1;
        try {
            if (isMonitorNotExists) {
                // For example, host v and group 10000001 give "vCenter v Discovered from the
                // Horizon View set in 10000001".
                String description = "vCenter " + vcHost + " Discovered from the Horizon View set in " + viewHAID;
                AMManagedObject ammo = MGUtil.createManagedApplication("Horizon View vCenter_" + vcHost, vcHost, description, "admin", null, null, true, 3);
                if (ammo != null) {
                    vcenterResourceId = ammo.getRESOURCEID();
                    VMWareDAO.insertVcenterGmapLocation(vcenterResourceId, -1);
                    // A non-numeric vcPort throws NumberFormatException here, which is caught
                    // below after the group and its map location are already stored.
                    VMWareDAO.insertVcenterDiscoverArgs(vcenterResourceId, vcHost, Integer.parseInt(vcPort), username, password, pollIntervalInSeconds);
                    MGUtil.updateManagedApplicationResources(viewHAID.toString(), "-", new String[]{String.valueOf(vcenterResourceId)}, new Vector());
                    DataCollectionControllerUtil.updateUnManageMonitors(new String[0], String.valueOf(vcenterResourceId));
                    // Uses the three-argument collector constructor with type "vcenter" instead of
                    // the type details the other methods read.
                    AM_KeyValueDataCollector amkv = new AM_KeyValueDataCollector(String.valueOf(vcenterResourceId), vcHost, "vcenter");
                    if (amkv != null) {
                        Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv, System.currentTimeMillis());
                        AMScriptProcess.resid_instance.put(String.valueOf(vcenterResourceId), amkv);
                    }
                    AppManagerUtil.logMonitorAdditon(String.valueOf(vcenterResourceId), "System Operation");
                }
            } else if (isNotAChildOfHorizonGroup(vcenterResourceId)) {
                MGUtil.updateManagedApplicationResources(viewHAID.toString(), "-", new String[]{String.valueOf(vcenterResourceId)}, new Vector());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * To check whether the component is added as a monitor
     *
     * @param componentType Enum Constant value
     * @return resource id of the monitor, or -1 if it is not present
     */
    public int isViewComponentAlreadyPresent(HorizonConstants.ViewComponent componentType, String resourceName) {

        // Returns the first column of the first matching row. A query failure is printed and also
        // yields -1, so callers treat a database error as "not present" and go on to create the
        // monitor.
        int returnID = -1;
        // Each component supplies its own lookup query. CONNECTIONBROKER and EVENTSQUERY switch to
        // the variant that takes their monitor type name.
        String resourceidQuery = componentType.getQueryToCheckMoExists();
        if (componentType == HorizonConstants.ViewComponent.CONNECTIONBROKER) {
            resourceidQuery = componentType.getQueryToCheckMoExists("ViewConnectionBroker");
        } else if (componentType == HorizonConstants.ViewComponent.EVENTSQUERY) {
            resourceidQuery = componentType.getQueryToCheckMoExists("QueryMonitor");
        }

        ResultSet rs = null;
        PreparedStatement pss = null;

        try {
            pss = AMConnectionPool.getPreparedStatement(resourceidQuery);
            pss.setString(1, resourceName);
            rs = AMConnectionPool.executeQuery(pss);
            if (rs.next()) {
                returnID = rs.getInt(1);
            }
        } catch (SQLException | NmsStorageException | UserTransactionException e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, pss);
        }
        // Every lookup is logged with its component, name, query and result, including -1.
        AMLog.info("[VMwareHorizonViewDiscovery::isViewComponentAlreadyPresent]:" + componentType + ":" + resourceName + "Query=" + resourceidQuery + "==============>" + returnID);
        return returnID;
    }
    
    /**
     * The insert statement comes from the component for the given baseId, and the bound parameters
     * depend on the component. Types outside the three cases bind nothing before the update runs.
     * ACTIVE_DIRECTORY and EVENTSQUERY read configProps, so it must be non-null for them.
     */
    private void insertArgumentsforResource(int resourceid, int baseId, ViewComponent motype,
            Properties configProps) throws SQLException, NmsStorageException, UserTransactionException {

        PreparedStatement ps = AMConnectionPool.getPreparedStatement(motype.getInsertArgsQuery(baseId));

        switch (motype) {
            case ACTIVE_DIRECTORY:
                ps.setInt(1, resourceid);
                ps.setString(2, configProps.getProperty("HOSTNAME"));
                ps.setString(3, configProps.getProperty("USERNAME"));
                ps.setString(4, configProps.getProperty("PASSWORD"));

                break;
            case EVENTSQUERY:

                String queries = configProps.getProperty("QUERIES");
                ps.setInt(1, resourceid);
                ps.setString(2, configProps.getProperty("DB"));
                ps.setString(3, configProps.getProperty("HOSTNAME"));
                ps.setString(4, configProps.getProperty("PORT"));
                ps.setString(5, configProps.getProperty("USERNAME"));
                ps.setString(6, configProps.getProperty("DBNAME"));
                ps.setString(7, configProps.getProperty("JDBC_URL"));
                ps.setString(8, queries);
                ps.setString(9, configProps.getProperty("SHOW_QUERY_OP"));
                ps.setString(10, configProps.getProperty("HostType"));
                ps.setString(11, configProps.getProperty("driverType"));

                break;
            case CONNECTIONBROKER:
                ps.setInt(1, resourceid);
                // The broker branch binds instance fields instead of configProps, which is why
                // addConnectionBroker passes null. The version is bound as text, e.g. 7 becomes
                // "7".
                ps.setString(2, hostName);
                ps.setString(3, userName);
                ps.setString(4, password);
                ps.setString(5, String.valueOf(version));

                break;            
            default:
                break;

        }
        try {
            // The update always runs inside try so the statement is closed even when it fails, and
            // the exception still reaches the caller.
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
    /**
     * First adds the monitor's interdependent attributes. It then finds a managed object whose
     * TYPE is the resource group of monitorType and makes the new monitor a dependent of it.
     * Callers run this after the arguments row is stored and before linking the monitor to the
     * group.
     */
    private void addGroupTypeDependency(int monitorResourceid, String monitorType) {
        
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
            adder.addInterDependentAttributes(monitorResourceid);

            String query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE IN (SELECT RESOURCEGROUP FROM AM_ManagedResourceType WHERE RESOURCETYPE=?)";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, monitorType);
            rs = AMConnectionPool.executeQuery(ps);

            // Only the first matching row is used. With no row, just the interdependent attributes
            // from above remain.
            if (rs.next()) {
                adder.addDependentAttributes(rs.getInt("RESOURCEID"), monitorResourceid);
            }

        } catch (Exception exc) {
            // Failures are printed and not passed on, so the calling add method continues with
            // linking and scheduling.
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }
}
