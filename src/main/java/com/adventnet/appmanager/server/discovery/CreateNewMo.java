/*
 * Creates and registers a new monitor from a bag of Properties, then optionally links resources
 * into monitor groups. The Properties-based createMo first resolves defaults for intervals, base
 * id, collector class and argument list. It then creates the managed-object row through
 * NewMonitorUtil.mocreate and applies setup for specific monitor types. After that it stores
 * arguments and an AM_ScriptArgs row, wires attribute dependencies and parent/agent mappings, and
 * finally builds and schedules an AM_KeyValueDataCollector. The typed createMo overloads copy
 * their parameters into the Properties and end in that same method, and
 * updateManagedApplicationResources does the group association that createMo calls when monitor
 * groups are selected.
 */
package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.applog.datacollection.ApplogQueryUtil;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AttributesDependencyUtil;
import com.adventnet.appmanager.fault.ThresholdAssociationUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.server.framework.ConfCreateMoInf;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.QueryMonitor.QueryUtil;
import com.adventnet.appmanager.server.framework.datacollection.CAMServerDBUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.template.AMProcessTemplateManager;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.DowntimeScheduleUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.RestrictedUsersViewUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.me.apm.server.audit.AuditUtil;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.json.JSONArray;

/**
 * Declares no fields, so every call works only on its arguments plus the static state of the
 * helper classes it calls.
 */
public class CreateNewMo implements ConfCreateMoInf {

    /**
     * Reads everything from argsprops and returns the new resource id, or -1 if a failure happens
     * before the managed object is created; later failures are printed and the id is still
     * returned.
     */
    @Override
    public int createMo(Properties argsprops) {
        boolean isParent = false;
        boolean dcsuccess = false;

        int baseid = -1;
        int parentId = -1;
        int agentId = -1;
        // Default 2 matches the value the typed overload passes when the caller gives no
        // dcStarted.
        int dcstarted = 2;
        // Poll interval is in seconds; discover_interval below is compared against whole minutes.
        int poll_interval = 300;
        int discover_interval = 5; //This variable is used to
        //decide when the device is to
        //be discovered again.
        String amcreated = "";
        String dcclass = "";
        String dctype = "";

        String basetype = "Script Monitor";
        String addtoapplication = null;
        String[] selectedMonitorGroupsId = null;
        ArrayList args = null;

        String displayname = argsprops.getProperty("displayname");
        String montype = argsprops.getProperty("montype");
        Properties authresult = (Properties) argsprops.get("authresult");
        isParent = Boolean.valueOf(argsprops.getProperty("isParent"));
        // Missing, blank or non-numeric values fall back to the given default (see
        // checkIfValidInteger).
        dcstarted = checkIfValidInteger(argsprops, "dcstarted", dcstarted);
        // A baseid of -1, whether absent or explicitly passed, means the base id is looked up from
        // the monitor type instead.
        baseid = checkIfValidInteger(argsprops, "baseid", -1);
        if (baseid == -1) {
            baseid = NewMonitorUtil.getBaseId(montype);
        }
        parentId = checkIfValidInteger(argsprops, "parentId", -1);
        agentId = checkIfValidInteger(argsprops, "agentId", -1);
        poll_interval = checkIfValidInteger(argsprops, "pollinterval", poll_interval);
        // Integer division truncates: 300 s gives 5, 90 s gives 1, and anything under 60 s gives
        // 0.
        int poll_intervalinmin = poll_interval / 60;
        // An explicit discover interval is never allowed below the poll interval in minutes, e.g.
        // pollinterval 600 and discoverInterval 5 gives 10.
        if (argsprops.containsKey("discoverInterval")) {
            discover_interval = checkIfValidInteger(argsprops, "discoverInterval", 5);
            if(discover_interval<poll_intervalinmin){
                discover_interval=poll_intervalinmin;
            }
        } else {
            // Without an explicit value, only types that support child-monitor discovery get the
            // poll minutes; other types keep 5.
            if (ConfMonitorConfiguration.getInstance().isChildMonitorDiscoverySupported(montype)) {
                discover_interval = poll_intervalinmin;
            }
        }
        // A passed authentication result forces dcsuccess; otherwise the dcsuccess property is
        // parsed with Boolean.valueOf, so a missing value means false.
        if(authresult !=null && authresult.getProperty("authentication").equals("passed")){
            dcsuccess = true;
        }else{
            dcsuccess = Boolean.valueOf(argsprops.getProperty("dcsuccess"));
        }

        // An empty basetype string is ignored and the default is kept.
        if (argsprops.getProperty("basetype") != null && argsprops.getProperty("basetype").length() > 0) {
            basetype = argsprops.getProperty("basetype");
        }

        // The three collector settings are taken from argsprops only when all three are present;
        // otherwise all three come from the type configuration together.
        if (argsprops.getProperty("amcreated") != null
                && argsprops.getProperty("dcclass") != null
                && argsprops.getProperty("dctype") != null) {
            amcreated = argsprops.getProperty("amcreated");
            dcclass = argsprops.getProperty("dcclass");
            dctype = argsprops.getProperty("dctype");
        } else {
            // The type description uses the keys DCClass and DCType, while the fallback from
            // NewMonitorUtil.getClass uses lowercase keys.
            Properties typeDescProps = ConfMonitorConfiguration.getInstance().getTypeDescription(montype);
            if (typeDescProps != null && typeDescProps.size() > 0) {
                amcreated = typeDescProps.getProperty("amcreated");
                dcclass = typeDescProps.getProperty("DCClass");
                dctype = typeDescProps.getProperty("DCType");
                // Only this branch defaults a blank amcreated to YES; the NewMonitorUtil fallback
                // keeps whatever it returns.
                if (amcreated == null || amcreated.length() == 0) {
                    amcreated = "YES";
                }
            } else {
                Properties props = NewMonitorUtil.getClass(montype);
                amcreated = props.getProperty("amcreated");
                dcclass = props.getProperty("dcclass");
                dctype = props.getProperty("dctype");
            }
        }

        // A caller-supplied argument list wins; otherwise the list configured for the monitor type
        // is used.
        if (argsprops.get("argumentslist") != null) {
            args = (ArrayList) argsprops.get("argumentslist");
        } else {
            args = NewMonitorUtil.getArgsforConfMon(montype);
        }

        addtoapplication = argsprops.getProperty("addtoapplication");
        selectedMonitorGroupsId = (String[]) argsprops.get("selectedMonitorGroupsId");
        int resourceid = -1;
        PreparedStatement ps = null;
        String resName = null;
        String colName = null;
        AMConnectionPool.getInstance();

        try {
            // Copies the generic host and port values into the type-specific property names, but
            // only when those names are not already set. Lookup failures are printed and creation
            // continues without the copy.
            try {
                colName = ConfMonitorConfiguration.getInstance().getColumnNameUsedForHost(montype);
                if (colName != null && (!argsprops.containsKey(colName)) && argsprops.getProperty("host") != null) {
                    argsprops.setProperty(colName, argsprops.getProperty("host"));
                }
                String portName = NewMonitorUtil.getPortNameForConfType(montype);
                if (portName != null && (!argsprops.containsKey(portName)) && argsprops.getProperty("port") != null) {
                    argsprops.setProperty(portName, argsprops.getProperty("port"));
                }
            } catch (Exception er) {
                er.printStackTrace();
            }
            // The resource name is the host value when the type has a host column and it is set;
            // otherwise it is the display name.
            if ((colName != null) && (argsprops.getProperty(colName) != null)) {
                resName = argsprops.getProperty(colName);
            } else {
                resName = displayname;
            }
            // For ESX hosts found through vCenter discovery, the stored host argument is switched
            // to the vCenter host after resName was taken, so the resource keeps the ESX host as
            // its name.
            if ("VMWare ESX/ESXi".equals(montype) && "true".equals(argsprops.getProperty("FromVCenterDiscovery"))) {
                argsprops.setProperty(colName, argsprops.getProperty("VCenterHost"));
            }
            // Strips control characters, e.g. "db01\n" becomes "db01", before the name is stored.
            resName = resName.replaceAll("[\\p{Cntrl}]", "");
            // Creates the managed-object row, and the returned id keys every later insert, mapping
            // and the collector.
            resourceid = NewMonitorUtil.mocreate(displayname, resName, montype, parentId, dcstarted);

            // Oracle types carry the isCDB flag from the authentication result into the stored
            // arguments.
            if (("ORACLE-RAC".equalsIgnoreCase(montype) || "ORACLE-DB-server".equalsIgnoreCase(montype)) && authresult != null) {
                argsprops.setProperty("isCDB", authresult.getProperty("isCDB"));
            }

            if ((montype.equals("ApacheActiveMQ")) && (dcsuccess)) {
                // Unless failover is enabled, the failover host and port are blanked so empty
                // values are stored rather than stale ones.
                if (!"true".equalsIgnoreCase(argsprops.getProperty("failoverEnabled"))) {
                    argsprops.setProperty("FailoverHostName", "");
                    argsprops.setProperty("FailoverPort", "");
                }
            }
            // Query monitors get a MinMaxAvg data table and their query attributes, using the JDBC
            // connection held in the authentication result. Any exception here is printed and
            // creation continues.
            if ((montype.equals("QueryMonitor")) && (dcsuccess)) {
                try {
                    NewMonitorUtil.createDataTables(resourceid, "QueryMonitor", "AM_" + resourceid + "_MinMaxAvgData");
                    QueryUtil.insertQryAttributes(argsprops, resourceid, baseid, (Connection) authresult.get("connection"));
                    String dbType = argsprops.getProperty("Database");
                    boolean isImported = "true".equalsIgnoreCase(argsprops.getProperty("HostType"));
                    // For an imported host, the connection details come from an existing database
                    // monitor's detail string, and the password is looked up by that monitor's
                    // mapped resource id.
                    if (isImported) {
                        String existingDB = argsprops.getProperty("ExistingDatabaseDetail");
                        Properties p = QueryUtil.getHostdetailsfromString(existingDB);
                        Long mappedResourceID = Long.parseLong(p.getProperty("mappedResourceID"));
                        String host = p.getProperty("HostName");
                        String port = p.getProperty("port");
                        String username = p.getProperty("username");
                        argsprops.setProperty("HostName", host);
                        argsprops.setProperty("Port", port);
                        argsprops.setProperty("Username", username);
                        argsprops.setProperty("Password", QueryUtil.getPassword(argsprops.getProperty("Database").toString(), mappedResourceID));
                        argsprops.setProperty("mappedresourceid", Long.toString(mappedResourceID));
                        if ("MSSQL".equalsIgnoreCase(dbType)) {
                            String kerberos = p.getProperty("kerberos");
                            String driverType = p.getProperty("drivertype");
                            argsprops.setProperty("kerberos", kerberos);
                            argsprops.setProperty("driverType", driverType);
                        }
                    } else if ("MSSQL".equalsIgnoreCase(dbType)
                            || "MySQL".equalsIgnoreCase(dbType)
                            || "Sybase".equalsIgnoreCase(dbType)
                            || "DB2".equalsIgnoreCase(dbType)) {
                        try {
                            argsprops.setProperty("HostName", InetAddress.getByName(argsprops.getProperty("HostName")).getCanonicalHostName());
                        } catch (Exception e) {
                            AMLog.debug("CreateNewMO QueryMonitor : Error while resolving the hostname of Host : " + argsprops.getProperty("HostName") + ", message =" + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if ((montype.equals("ApplogQueryMonitor")) && (dcsuccess)) {
                try {
                    NewMonitorUtil.createDataTables(resourceid, "ApplogQueryMonitor", "AM_" + resourceid + "_MinMaxAvgData");
                    ApplogQueryUtil.insertQueryAttributes(argsprops, resourceid, false);

                    // Audit log for ApplogQueryMonitor creation
                    String savedSearchIds = argsprops.getProperty("savedSearchIds", "");
                    String filterType = argsprops.getProperty("filterType", "NONE");
                    // filterIds comes from filterMonitorIds for MONITOR, from filterGroupIds for
                    // MONITORGROUP, and is empty for any other filter type, including the default
                    // NONE.
                    String filterIds = "MONITOR".equalsIgnoreCase(filterType) ? argsprops.getProperty("filterMonitorIds", "") : ("MONITORGROUP".equalsIgnoreCase(filterType) ? argsprops.getProperty("filterGroupIds", "") : "");
                    // The poll interval is audited in minutes, e.g. 300 becomes "5".
                    String pollIntervalStr = String.valueOf(poll_interval / 60);
                    new AuditUtil().addChangestoAudit(354, resourceid, "am.webclient.applog.audit.querymonitor.add",
                            new String[]{displayname, savedSearchIds, filterType, filterIds, pollIntervalStr}, System.currentTimeMillis());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (montype.equals("OfficeSharePointServer") && (dcsuccess)) {
                // SharePoint monitors that passed data collection get DCSTARTED set to '2'
                // directly in AM_ManagedObject after creation.
                String q3 = "update AM_ManagedObject set DCSTARTED='2' where RESOURCEID=" + resourceid;
                AMConnectionPool.getInstance();
                AMConnectionPool.executeUpdateStmt(q3);
            }

            // Group association needs all four conditions: successful data collection,
            // addtoapplication exactly "true", and a non-null, non-empty group id array.
            if (dcsuccess && addtoapplication != null && addtoapplication.equals("true")
                    && selectedMonitorGroupsId != null && selectedMonitorGroupsId.length > 0) {
                String[] resources = new String[1];
                resources[0] = String.valueOf(resourceid);
                Vector forUpdate = new Vector();
                // Each selected group is updated separately with a one-element array holding only
                // the new resource id.
                for (int j = 0; j < selectedMonitorGroupsId.length; j++) {
                    updateManagedApplicationResources(selectedMonitorGroupsId[j], "xyz", resources, null, forUpdate);
                }
                // Any entries gathered in forUpdate are written one by one, as strings, to the
                // update-query file.
                if (forUpdate != null) {
                    for (int i = 0; i < forUpdate.size(); i++) {
                        EnterpriseUtil.addUpdateQueryToFile("" + forUpdate.get(i));
                    }
                }
            }

            //inserting the arguments values for the particular configuration.
            insertArgumentsforResource(args, resourceid, baseid, argsprops,isParent);
           
            // for Differential Polling
            DifferentialPollingUtil.handlePerformanceDataCollection(montype, resourceid, false, argsprops);
            // The argument string stays empty, because the arguments were stored separately just
            // above; the delimiter defaults to "=" if the lookup fails.
            String argsasstring = "";
            String delimiter = "=";
            try {
                delimiter = NewMonitorUtil.getDelimiterforType(baseid);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            // One AM_ScriptArgs row per resource: the display name serves as script name, the
            // timeout is fixed at 120, the poll interval is in seconds and the discover interval
            // in minutes.
            ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_ScriptArgs"
                    + "(resourceid,scriptname,arguements,opfile,opdelimiter,timeout,mode,displayname,"
                    + "pollinterval,serversite,executiondirectory,serverpath,discoverinterval) values (?,?,?,?,?,?,?,?,?,?,?,?,?)");

            ps.setLong(1, resourceid);
            ps.setString(2, displayname);
            ps.setString(3, argsasstring);
            ps.setString(4, "");
            ps.setString(5, delimiter);
            ps.setInt(6, 120);
            ps.setString(7, "");
            ps.setString(8, displayname);
            ps.setInt(9, poll_interval);
            ps.setString(10, "");
            ps.setString(11, "");
            ps.setString(12, "");
            ps.setInt(13, discover_interval);
            // ps stays open here and is closed in the finally of the inner try further down.
            AMConnectionPool.executeUpdateStmt(ps);
            AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
            
            // For a non-parent monitor, a parent is found through the RESOURCEGROUP of its type:
            // the first managed object whose type equals that group. Dependent attributes are
            // added only if no RCA mapper row already links the two.
            if (!isParent) {
                AMLog.debug("Adding Dependencies for resid : " + resourceid);
                adder.addInterDependentAttributes(resourceid);
                ResultSet rs = null;
                ResultSet rs1 = null;
                PreparedStatement ps1=null;
                PreparedStatement ps2=null;
                try {
                    boolean addDependantAttr = false;
                    int parentResourceID = -1;
                    String qry = "select RESOURCEGROUP from AM_ManagedResourceType  where resourcetype=?";
                    ps1 = AMConnectionPool.getPreparedStatement(qry);
                    ps1.setString(1, montype);
                    rs = AMConnectionPool.executeQuery(ps1);
                    if (rs.next()) {
                        String group = rs.getString(1);
                        if (group != null) {
                            qry = "select resourceid from AM_ManagedObject where type=?";
                            ps2 = AMConnectionPool.getPreparedStatement(qry);
                            ps2.setString(1, group);
                            rs1 = AMConnectionPool.executeQuery(ps2);
                            // Only the first matching resource is used, even if several objects
                            // have the group's type.
                            if (rs1.next()) {
                                parentResourceID = rs1.getInt(1);
                                ResultSet rcaMapper = null;
                                try {
                                    String query = "select * from AM_RCAMAPPER where PARENTRESOURCEID ="
                                            + parentResourceID + "  and CHILDRESOURCEID =" + resourceid;
                                    rcaMapper = AMConnectionPool.executeQueryStmt(query);
                                    if (rcaMapper.next()) {
                                        // do nothing
                                    } else {
                                        addDependantAttr = true;
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                } finally {
                                    if (rcaMapper != null) {
                                        AMConnectionPool.closeStatement(rcaMapper);
                                    }
                                }
                            }
                        }
                    }
                    // Both conditions are required: a group-typed parent resource must exist and
                    // not yet be mapped. Then dependencies, the available template and the
                    // template audit are applied in that order.
                    if (addDependantAttr && parentResourceID != -1) {
                        //add only if it has parentType and also the parent resource ID.
                        adder.addDependentAttributes(parentResourceID, resourceid);
                        AttributesDependencyUtil.applyAvailableTemplateForResource(-1L, resourceid, montype, true);
                        ThresholdAssociationUtil.auditForNewMonitorTemplateAssociation(resourceid);
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                }finally{
                	AMConnectionPool.closeResultSetandPrepStmt(rs,ps1);
                	AMConnectionPool.closeResultSetandPrepStmt(rs1,ps2);
                }
            } else {
                // Parent monitors get the EUM parent inter-dependencies instead of a group parent
                // lookup.
                adder.addEUMParentInterDependentAttributes(resourceid);
            }
            //added to support EUM monitors.
            try {
                // An exception anywhere in this block, including a missing type description, skips
                // everything after it, including collector creation and scheduling.
                String isAgentEnabled = ConfMonitorConfiguration.getInstance().getTypeDescription(montype).getProperty("IS-AGENT-ENABLED");
                // An explicit parentId creates the parent-child mapping and the EUM dependent
                // attributes for it.
                if (parentId != -1) {
                    mapParentChildRelation(parentId, resourceid);
                }
                // An agent mapping row is added only for non-parent monitors of agent-enabled
                // types that were given an agent id. Its RELATIONSHIPID comes from DBQueryUtil's
                // incremented-id helper.
                if (!isParent && agentId != -1 && "YES".equalsIgnoreCase(isAgentEnabled)) {
                    AMLog.debug("Adding EUM Dependencies for resid : " + resourceid);
                    long nextRowId = DBQueryUtil.getLongIncrementedID("AM_RESOURCE_AGENT_MAPPING", "RELATIONSHIPID");
                    String insertQry = "insert into AM_RESOURCE_AGENT_MAPPING (RELATIONSHIPID,RESOURCEID,AGENTID) values ("
                            + nextRowId + "," + resourceid + "," + agentId + ")";
                    AMConnectionPool.executeUpdateStmt(insertQry);
                    try {
                        DBUtil.insertParentChildMapper(parentId, resourceid);
                        adder.addEUMDependentAttributes(parentId, resourceid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try {
                    // A failure refreshing the category counts is printed and does not stop
                    // scheduling.
                    Constants.refreshSAMCategoryCount();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AM_KeyValueDataCollector amkv = null;
                Properties p = DataCollectionControllerUtil.getAttributeProps(montype);
                // Parent monitors always collect through the EUM parent collector, overriding
                // whatever dcclass was resolved earlier.
                if (isParent) {
                    AMLog.debug("Parent DC So Dc class ser");
                    dcclass = "com.adventnet.appmanager.server.framework.datacollection.EUMParentDataCollector";
                }
                // With unmanageMonitor "true", the new resource is marked unmanaged before its
                // collector is created.
                if ("true".equals(argsprops.getProperty("unmanageMonitor"))) {
                    DataCollectionControllerUtil.updateUnManageMonitors(null, String.valueOf(resourceid));
                }

                // The collector is built from the final resolved values, so every override above,
                // such as the parent dcclass, takes effect here.
                amkv = new AM_KeyValueDataCollector(String.valueOf(resourceid), displayname,
                        montype, basetype, baseid, p, amcreated, dcclass, dctype, dcstarted);
                // Checking whether we need to schedule amkv object for immediate poll (skipScheduler)
                boolean skipScheduler = "true".equals(argsprops.getProperty("skipScheduler"));
                if (!skipScheduler) {
                    // Scheduler choice: the Prometheus flag wins first, then QueryMonitor, then
                    // WebsphereMQ on MQSeries, and every other type goes to KeyValue_Monitor. Each
                    // is queued for the current time, so the first poll is immediate. The flag is
                    // compared with equals, so it must be stored as the String "true".
                    if ("true".equals(argsprops.get("PrometheusSupported"))) {
                        amkv.setPrometheusSupported(true);
                        Scheduler.getScheduler("Prometheus").scheduleTask(amkv, System.currentTimeMillis());
                    } else if (montype != null && montype.equals("QueryMonitor")) {
                        Scheduler.getScheduler("QueryMonitor").scheduleTask(amkv, System.currentTimeMillis());

                    } else if (montype != null && montype.equals("WebsphereMQ")) {
                        Scheduler.getScheduler("MQSeries").scheduleTask(amkv, System.currentTimeMillis());
                    } else {
                        Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv, System.currentTimeMillis());
                    }
                } else {
                    AMLog.debug("Skipping data collection scheduling for resourceId: " + resourceid + ", montype: " + montype);
                }
                // Registers the collector by its resource id string whether or not it was
                // scheduled.
                AMScriptProcess.resid_instance.put(String.valueOf(resourceid), amkv);
                AMScriptProcess.resid_instance.put(String.valueOf(resourceid), amkv);
                // JBoss and WebLogic servers also get a default screen created for the new
                // resource.
                if ((montype.equals("JBOSS-server")) || (montype.equals("WEBLOGIC-server"))) {
                    CAMServerDBUtil.createDefaultScreenForResource(resourceid);
                }
            } catch (Exception exc) {
                AMLog.debug("Exception e1111---------->" + exc.getMessage());
                exc.printStackTrace();
            } finally {
                try {
                    // Closes the AM_ScriptArgs statement; errors while closing are ignored.
                    ps.close();
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resourceid;
    }
    
    /**
     * Method used to manage the Parent-Child relation in EUM Parent creation.
     * @param parentId
     * @param resourceid 
     */
    public void mapParentChildRelation(int parentId, int resourceid) {
        // Inserts the parent-child mapper row first and then adds the EUM dependent attributes
        // between the two resources.
        AMLog.debug("Adding EUM Dependencies for resid : " + resourceid);
        AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
        DBUtil.insertParentChildMapper(parentId, resourceid);
        adder.addEUMDependentAttributes(parentId, resourceid);
    }

    @Override
    public int createMo(String displayname, String montype, int poll_interval, int baseid, String basetype,
            String amcreated, String dcclass, String dctype, boolean dcsucess, Properties argsprops, Properties authresult,
            String addtoapplication, String haid, ArrayList args, boolean isParent, int parentId, int agentId) {

        // Wraps the single group id in a one-element array and delegates to the array overload.
        String tempArray[] = {haid};

        int result = createMo(displayname, montype, poll_interval, baseid, basetype, amcreated, dcclass, dctype, dcsucess,
                argsprops, authresult, addtoapplication, tempArray, args, isParent, parentId, agentId);
        return (result);
    }

    @Override
    public int createMo(String displayname, String montype, int poll_interval, int baseid, String basetype,
            String amcreated, String dcclass, String dctype, boolean dcsucess, Properties argsprops, Properties authresult,
            String addtoapplication, String[] selectedMonitorGroupsId, ArrayList args, boolean isParent, int parentId, int agentId) {

        // Supplies 2 as dcStarted, the same default the Properties-based method uses.
        int result = createMo(displayname, montype, poll_interval, baseid, basetype, amcreated, dcclass, dctype, dcsucess,
                argsprops, authresult, addtoapplication, selectedMonitorGroupsId, args, isParent, parentId, agentId, 2);

        return (result);
    }

    @Override
    public int createMo(String displayname, String montype, int poll_interval, int baseid, String basetype,
            String amcreated, String dcclass, String dctype, boolean dcsucess, Properties argsprops, Properties authresult,
            String addtoapplication, String[] selectedMonitorGroupsId, ArrayList args, boolean isParent, int parentId, int agentId, int dcStarted) {

        // Writes each parameter into the caller's Properties, replacing existing keys and changing
        // the caller's object. Properties rejects null values, so every String passed to
        // setProperty here must be non-null.
        argsprops.setProperty("displayname", displayname);
        argsprops.setProperty("montype", montype);
        argsprops.setProperty("pollinterval", String.valueOf(poll_interval));
        argsprops.setProperty("baseid", String.valueOf(baseid));
        argsprops.setProperty("basetype", basetype);
        argsprops.setProperty("amcreated", amcreated);
        argsprops.setProperty("dcclass", dcclass);
        argsprops.setProperty("dctype", dctype);
        argsprops.setProperty("dcsuccess", String.valueOf(dcsucess));
        argsprops.setProperty(("isParent"), String.valueOf(isParent));
        argsprops.setProperty(("parentId"), String.valueOf(parentId));
        argsprops.setProperty(("agentId"), String.valueOf(agentId));
        argsprops.setProperty(("dcstarted"), String.valueOf(dcStarted));

        // The optional values are stored only when non-null, so keys the caller already set in
        // argsprops are kept.
        if (addtoapplication != null) {
            argsprops.setProperty("addtoapplication", addtoapplication);
        }
        if (selectedMonitorGroupsId != null) {
            // Non-string values go in with put and are read back with get, since getProperty
            // returns null for non-String values.
            argsprops.put("selectedMonitorGroupsId", selectedMonitorGroupsId);
        }
        if (authresult != null) {
            argsprops.put("authresult", authresult);
        }
        if (args != null) {
            argsprops.put("argumentslist", args);
        }

        // Everything is now in argsprops, so the Properties-based method does the actual creation.
        return (createMo(argsprops));
    }
 
    
    public void insertArgumentsforResource(ArrayList args, int resourceid, int baseid, Properties argsprops, boolean isParent) {
        // Delegates to a fresh NewMonitorUtil instance with the same arguments.
        NewMonitorUtil nmu = new NewMonitorUtil();
        nmu.insertArgumentsforResource(args, resourceid, baseid, argsprops,isParent);
    }

    /**
     * update managed applications resource table
     *
     *
     * @param applicationname
     * @param displayname
     * @param resourcesArg
     * @param pollinterval String variable
     * @param vect
     * @return
     * @throws java.sql.SQLException
     */
    @Override
    public int updateManagedApplicationResources(String applicationname, String displayname, String[] resourcesArg, String pollinterval, Vector vect) throws SQLException {
        // Returns 1 on success, the SQL error code on SQLException, and -404 on any other
        // exception. ps is reused for each resource's host lookup and closed both in the inner
        // finally and the outer finally.
        PreparedStatement ps = null;
        try {
            Vector resources = new Vector();
            // Removes duplicate ids while keeping their order; a null array leaves the list empty
            // and the method only updates the group's date and RCA.
            for (int i = 0; (resourcesArg != null) && (i < resourcesArg.length); i++) {
                if (!resources.contains(resourcesArg[i])) {
                    resources.add(resourcesArg[i]);
                }
                // added for host to ha functionality
                String groupType = getGroupType(applicationname);
                // Host-to-HA: when the global flag is on and the group type allows it, each listed
                // server also brings in its host monitor. The host is the non-HAI object named by
                // the InetService target of that server.
                if (isAddHostToHAEnabled() && isServerToBeAssociated(groupType)) {
                    ResultSet ifResult = null;
                    ResultSet finalResult = null;
                    ResultSet hrAddedRes = null;
                    try {
                        // A non-numeric id makes Long.parseLong throw; the catch below logs it as
                        // an invalid resource id, and only the host lookup for that entry is
                        // skipped.
                        ifResult = AMConnectionPool.executeQueryStmt("select InetService.TARGETNAME,AM_ManagedObject.TYPE from InetService, AM_ManagedObject where AM_ManagedObject.RESOURCEID=" + Long.parseLong(resourcesArg[i]) + " and AM_ManagedObject.RESOURCENAME=InetService.NAME");
                        if (ifResult.next()) {
                            String type = ifResult.getString(2);
                            // Only these server and agent types pull in their host; any other type
                            // is associated alone.
                            if (type.equals("Tomcat-server") || type.equals("MYSQL-DB-server") || type.equals("WEBLOGIC-server") || type.equals("JBOSS-server") || type.equals("WEB-server") || type.equals("Apache-server") || type.equals("SMTP-server") || type.equals("POP-server") || type.equals("MAIL-server") || type.equals("ORACLE-DB-server") || type.equals("WebSphere-server") || type.equals("SNMP") || type.equals("RMI") || type.equals("JMX1.2-MX4J-RMI") || type.equals("MSSQL-DB-server") || type.equals("SYBASE-DB-server") || type.equals("DB2-server")) {
                                ps = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject where RESOURCENAME=? and TYPE != 'HAI'");
                                ps.setString(1, ifResult.getString(1));
                                finalResult = AMConnectionPool.executeQuery(ps);
                                if (finalResult.next()) {
                                    String hostResID = finalResult.getString(1);
                                    hrAddedRes = AMConnectionPool.executeQueryStmt("select RELATIONSHIPID from AM_PARENTCHILDMAPPER where PARENTID=" + Long.parseLong(applicationname) + " and CHILDID=" + Long.parseLong(hostResID));
                                    // The host is added only if it is neither already a child of
                                    // this group nor already in the list.
                                    if (!hrAddedRes.next() && !resources.contains(hostResID)) {
                                        resources.add(hostResID);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        AMLog.debug("Invalid resourceid given : " + resourcesArg[i]);
                    } finally {
                        AMConnectionPool.closeResultSet(ifResult);
                        AMConnectionPool.closeResultSet(finalResult);
                        AMConnectionPool.closeResultSet(hrAddedRes);
                        AMConnectionPool.closePreparedStatement(ps);
                    }
                }
            }
            // Used only on the admin server, where it maps each managed-server index to a JSON
            // array of resource ids. Two resources on the same index share one array, e.g.
            // ["101","102"].
            Hashtable<String, JSONArray> mgTable = new Hashtable<String, JSONArray>();
            for (int i = 0; i < resources.size(); i++) {
                String resource = (String) resources.get(i);
                int childID = Integer.parseInt(resource);
                if (EnterpriseUtil.isAdminServer()) {
                    String masID = "" + EnterpriseUtil.getManagedServerIndex(childID);
                    JSONArray jsArr = mgTable.get(masID);
                    if (jsArr == null) {
                        jsArr = new JSONArray();
                        jsArr.put(resource);
                        mgTable.put(masID, jsArr);
                    } else {
                        jsArr.put(resource);
                    }
                }
                try {
                    // A failed mapping insert for one resource is printed and the loop goes on to
                    // the next resource.
                    DBUtil.insertParentChildMapper(Integer.parseInt(applicationname), Integer.parseInt(resource));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                // Collects, without duplicates, the group's owners with restricted roles plus the
                // owners of its parent groups. These users are queued so their resource views get
                // updated.
                if (Constants.doConcurrentUserResourceUpdate) {
                    List<String> uList = new ArrayList<String>();
                    try {
                        ArrayList<String> alreadyAssignedOwners = DBUtil.getRowsForSingleColumn("select OWNERID from AM_HOLISTICAPPLICATION_OWNERS where HAID=" + AMSecurityUtil.parseLong(applicationname, false));
                        if (!alreadyAssignedOwners.isEmpty()) {
                            for (String owner : alreadyAssignedOwners) {
                                if (!uList.contains(owner) && RestrictedUsersViewUtil.isRestrictedRole(owner)) {
                                    uList.add(owner);
                                }
                            }
                        }

                        Vector<String> parentMGOwners = new Vector<String>();
                        RestrictedUsersViewUtil.getParentMGsOwners(parentMGOwners, applicationname);
                        if (!parentMGOwners.isEmpty()) {
                            Iterator<String> it = parentMGOwners.iterator();
                            while (it.hasNext()) {
                                String s = it.next();
                                if (!uList.contains(s)) {
                                    uList.add(s);
                                }
                            }
                        }

                        if (!uList.isEmpty()) {
                            AMLog.debug("[CreateNewMo::(updateManagedApplicationResources)]ruser(s) : " + uList);
                            RestrictedUsersViewUtil.usersToBeUpdatedInResourcesTable.addAll(uList);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                vect = null;
                // Outside SQL-manager mode, resources in the SYS group are also associated with
                // process templates.
                if (!Constants.sqlManager) {
                    if ("SYS".equals(DBUtil.getResourceGroup(Long.parseLong(resource)))) {
                        AMProcessTemplateManager.associateNewServerToTemplate(null, Integer.parseInt(resource), null);
                    }
                }
            }

            //Update data in managed server if the MG has at least one device which is associated with one/more managed server(s)
            if (EnterpriseUtil.isAdminServer()) {
                if(AMCacheHandler.getDependentDevice(applicationname) != null){
                    EnterpriseUtil.syncAdminMGAssociatedMonitorsInAllMAS(mgTable, applicationname, 1);
                }
                Hashtable<String, Hashtable<String, JSONArray>> subMgTable = DBUtil.getAllMonitorsUnderSubGroupForMonitorGroup(applicationname, true);
                Enumeration<String> enu = subMgTable.keys();
                while (enu.hasMoreElements()) {
                    String subGroupID = enu.nextElement();
                    Hashtable<String, JSONArray> subTable = subMgTable.get(subGroupID);
                    if(AMCacheHandler.getDependentDevice(subGroupID) != null){
                        EnterpriseUtil.syncAdminMGAssociatedMonitorsInAllMAS(subTable, subGroupID, 1);
                    }
                }                
            }

            AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
            long id = AMSecurityUtil.parseLong(applicationname);
            // Dependencies, rule templates and the association audit are applied to every resource
            // in the final list, including hosts added above.
            for (int i = 0; i < resources.size(); i++) {
                adder.addDependentAttributes(Integer.parseInt(applicationname), Integer.parseInt((String) resources.get(i)));
                long resourceId = AMSecurityUtil.parseLong((String) resources.get(i));
                AttributesDependencyUtil.applyAttributesDependencyAndRCARulesTemplate(id, resourceId);
                ThresholdAssociationUtil.auditForMonitorAssociationInMG(AMSecurityUtil.parseLong(applicationname), AMSecurityUtil.parseLong((String) resources.get(i)));
            }
            // Updates the group's modified date before RCA is re-run; applyRCA is called twice
            // with different argument sets.
            updateDate(applicationname);
            new AMRCAnalyser().applyRCA(Integer.parseInt(applicationname), 17, System.currentTimeMillis(), true, true, 1);
            new AMRCAnalyser().applyRCA(Integer.parseInt(applicationname), 18, System.currentTimeMillis(), true, false, 2);

            try {
                if (EnterpriseUtil.isAdminServer()) {
                    // On the admin server, the group is also recorded for managed-server sync as
                    // an edit.
                    DowntimeScheduleUtil.updateMASSYNCHDETAILS(applicationname, "edit");
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        } catch (SQLException se) {
            se.printStackTrace();
            return se.getErrorCode();
        } catch (Exception e) {
            e.printStackTrace();
            return -404;
        } finally {
            try {
                AMConnectionPool.closePreparedStatement(ps);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        return 1;
    }

    private void updateDate(String haid) throws Exception {
        // Sets modifieddate to the current epoch milliseconds; a non-numeric haid throws inside
        // the try, so it is printed here instead of reaching the caller.
        AMConnectionPool cp = AMConnectionPool.getInstance();
        try {
            cp.executeUpdateStmt("update AM_HOLISTICAPPLICATION set modifieddate=" + System.currentTimeMillis() + " where haid=" + Long.parseLong(haid));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getGroupType(String haid) {
        // Returns the stored GROUPTYPE string, or "1" if the row is missing or the query fails.
        AMConnectionPool cp = AMConnectionPool.getInstance();
        String groupType = "1";
        ResultSet typers = null;
        try {
            typers = cp.executeQueryStmt("select GROUPTYPE from AM_HOLISTICAPPLICATION where HAID=" + Long.parseLong(haid));
            if (typers.next()) {
                groupType = typers.getString("GROUPTYPE");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (typers != null) {
                    typers.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return groupType;
    }

    private boolean isAddHostToHAEnabled() {
        // True only when the AddHostToHA global setting exists and equals "true" in any case; a
        // missing row or a query error gives false.
        boolean h2HAEnabled = false;
        ResultSet set = null;
        try {
            AMConnectionPool cp = AMConnectionPool.getInstance();
            set = cp.executeQueryStmt("select VALUE from AM_GLOBALCONFIG where NAME='AddHostToHA'");
            if ((set.next())) {
                String addHostHA = set.getString(1);
                if (addHostHA.equalsIgnoreCase("true")) {
                    h2HAEnabled = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(set);
        }
        return h2HAEnabled;
    }

    public boolean isServerToBeAssociated(String groupType) {
        // Group types 1003, 1004 and 1005 never take host-to-HA additions; every other type,
        // including the default "1", does.
        if (groupType.equals("1003") || groupType.equals("1004") || groupType.equals("1005")) {
            return false;
        }
        return true;
    }

    /**
     * Method is used to check if the argument type is a valid integer or not.
     * If not default value is considered.
     *
     * @param argsprops
     * @param key
     * @param defaultValue
     * @return result is a integer for the key.
     */
    private int checkIfValidInteger(Properties argsprops, String key, int defaultValue) {
        // Examples: "600" gives 600, null or "  " gives the default, and "abc" or " 60 " is logged
        // and gives the default, because trim is used only for the blank check and not before
        // parsing.
        int result = defaultValue;
        try {
            String value = argsprops.getProperty(key);
            if (value == null || value.trim().length() == 0) {
                return result;
            } else {
                result = Integer.parseInt(value);
            }
        } catch (Exception ex) {
            StartUtil.printStr("CreateNewMo.checkIfValidInteger():ERROR: The value for a key "
                    + argsprops.getProperty(key) + " is invalid");
        }
        return result;
    }

}
