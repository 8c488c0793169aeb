/*
 * Sets up, checks and removes host monitors for the data-collection framework through the AMDCInf
 * entry points. CheckAuthentication runs first: it builds the collector properties for the host,
 * tests access over SNMP, WMI or a Telnet/SSH session, and on success stores an inactive
 * HostDetails record. ScheduleDataCollection then waits for that record and reconciles the
 * event-log, alert, RCA and AM_HOSTINFO rows with the chosen mode and OS type. It then activates
 * the record and hands it to the scheduler. deleteDataCollection gathers the ids of the host and
 * of its child, process and service resources, clears their rows and caches, and passes the list
 * to DataCollectionControllerUtil.deleteMO.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.fault.ThresholdAssociationUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.hostresources.util.HostPrintQueueUtil;
import com.adventnet.appmanager.server.hostresources.util.HostTCPConnectionUtil;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.server.hostresources.util.ServerMOUtil;
import com.adventnet.appmanager.server.template.AMProcessMOUtil;
import com.adventnet.appmanager.server.template.AMProcessTemplateManager;
import com.adventnet.appmanager.serveragent.util.ServerAgentUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.CLITelnetHandler;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PerformancePollingUtil;
import com.adventnet.cli.CLISession;
import com.adventnet.cli.transport.ConnectException;
import com.adventnet.cli.transport.LoginException;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.appln.services.server.PingTest;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.appmanager.plugin.unifiedmo.UnifiedMOHandler;
import com.calvodex.appmanager.plugin.unifiedmo.UnifiedMOUtil;
import com.me.apm.eventlog.util.EventLogUtil;
import com.me.cp.util.PasswordManagerUtil;

import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Each entry point takes a Properties map of form values (HOST, MODE, os, credentials, ports) and
 * works only from it and the database. The one piece of instance state is the TopoAPI handle
 * below.
 */
public class ScheduleHostDataCollection implements AMDCInf {
    /**
     * TopoAPI handle looked up once, when the instance is built. ScheduleDataCollection and
     * deleteDataCollection fetch their own local handles through NmsUtil.getAPI instead of using
     * this field.
     */
    TopoAPI tapi;

    public ScheduleHostDataCollection() {
        tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
    }

    /**
     * Finishes adding or editing a host monitor and returns false only when a step outside the
     * separately caught blocks throws. The steps run in a fixed order: build userProps, wait for
     * the HostDetails record, reconcile event-log state, handle a type change and the agent RCA
     * link, retype the topology node, upsert AM_HOSTINFO, then activate, save and schedule the
     * record.
     */
    @Override
    public boolean ScheduleDataCollection(Properties params) {
        // Falls back to 300 when pollinterval is missing or not an integer. parseInt throws on
        // null as well as on bad text, and the empty catch keeps the default.
        int poll = 300;
        try {
            poll = Integer.parseInt(params.getProperty("pollinterval"));
        } catch (Exception e) {
        }
        String username = null;
        String password = null;
        username = params.getProperty("username");
        password = params.getProperty("password");
        String os = params.getProperty("os");
        String name = params.getProperty("name");
        String id = params.getProperty("id");
        // Numeric form of id, used for the long binds of every prepared statement. id itself stays
        // a String for alert entity names, Integer.parseInt calls and the admin query arrays.
        Long longId = AMSecurityUtil.parseLong(id);
        String mode = params.getProperty("MODE");
        String snmp = params.getProperty("SNMPPORT");
        String snmpUserName = "";
        String snmpContextName = "";
        String snmpSecurityLevel = "";
        String snmpAuthProtocol = "";
        String snmpAuthPassword = "";
        String snmpPrivProtocol = "";
        String snmpPrivPassword = "";
        String snmpcommunity = "";
        // SNMPVERSION defaults to V1V2. Only v3, in any case, reads the user-based fields; every
        // other value reads SNMPCOMMUNITY. The fields of the branch not taken keep their
        // empty-string values and are written that way into AM_HOSTINFO.
        String snmpVersion = params.getProperty("SNMPVERSION", "V1V2");
        // When true, the type-change, dependency and Agent Error RCA steps are skipped and
        // collection is not rescheduled. The event-log step, the topology update and the
        // AM_HOSTINFO write still run.
        boolean updateOnlyCredentials = Boolean.parseBoolean(params.getProperty("updateOnlyCredentials", "false"));
        boolean fromBACreator = Boolean.parseBoolean(params.getProperty("fromBACreator", "false"));
        if (snmpVersion.equalsIgnoreCase("v3")) {
            snmpUserName = params.getProperty("SNMPUserName");
            snmpContextName = params.getProperty("contextName");
            snmpSecurityLevel = params.getProperty("securityLevel");
            snmpAuthProtocol = params.getProperty("authProtocol");
            snmpAuthPassword = params.getProperty("authPassword", "");
            snmpPrivProtocol = params.getProperty("privProtocol");
            snmpPrivPassword = params.getProperty("privPassword", "");
        } else {
            snmpcommunity = params.getProperty("SNMPCOMMUNITY");
        }
        String prompt = params.getProperty("prompt");
        // With no SNMPPORT, the port becomes 161 and the community becomes public. This overwrites
        // any SNMPCOMMUNITY read just above, and it also applies to v3.
        if (snmp == null) {
            snmp = "161";
            snmpcommunity = "public";
        }
        // A non-empty privateKey or sshPKAuthChecked replaces whatever community was chosen with
        // the marker keyBasedAuth. That marker is what the SNMPCOMMUNITY column receives below.
        if (((params.getProperty("privateKey") != null) && !params.getProperty("privateKey").equals(""))
                || ((params.getProperty("sshPKAuthChecked") != null) && !params.getProperty("sshPKAuthChecked").equals(""))) {
            snmpcommunity = "keyBasedAuth";
        }

        /*Telnet Port*/
        String telnet = params.getProperty("TELNETPORT");
        if (telnet == null) {
            telnet = "23";
        }
        /* Display name */
        String displayname = params.getProperty("DISPLAYNAME");

        /* userProps contains the parameters needed for the data collection process*/
        Properties userProps = new Properties();
        // userProps becomes the property set of the HostDetails record near the end of this
        // method. userName and password are only added when supplied, and the telnet prompts are
        // added just before the record is saved.
        userProps.setProperty("resourceName", name);
        if (username != null) {
            userProps.setProperty("userName", username);
        }
        if (password != null) {
            userProps.setProperty("password", password);
        }
        userProps.setProperty("resourceType", os);

        if (prompt != null) {
            userProps.setProperty("prompt", prompt);
        }
        userProps.setProperty("pollInterval", String.valueOf(poll));

        AMLog.debug("HostResource : Operating System" + os);
        String category = HostUtil.getCategoryForResourceType(os, mode);
        userProps.setProperty("category", category);

        // -1 stands for no usable TIMEOUT. In that case the key is left out of userProps, unless
        // the WMI rule below replaces it.
        int timeout = -1;
        try {
            timeout = Integer.parseInt(params.getProperty("TIMEOUT"));
        } //If TIMEOUT is not a number.
        catch (Exception ex) {
            timeout = -1;
        }
        //Timeout should be minimum 2 mins for WMI
        if (mode.equalsIgnoreCase("WMI") && (timeout < 120)) {
            // Examples: a WMI TIMEOUT of 90, or none (-1), becomes 180, while 150 is kept here.
            // CheckAuthentication raises anything below 180, so the same 150 becomes 180 there.
            timeout = 180;
        }
        if (timeout != -1) {
            userProps.setProperty("TIMEOUT", String.valueOf(timeout));
        }
        try {
            ApplnDataCollectionAPI api = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
            HostDetails Host = null;
            // Blocks, polling every 200 ms with no limit, until a HostDetails record exists for
            // this name under component HOST. addHostDetails stores such a record after a passed
            // CheckAuthentication. A lookup that throws counts as not found, and the loop keeps
            // polling.
            while (Host == null) {
                try {
                    Host = (HostDetails) api.getCollectData(name, "HOST");
                } catch (Exception ex) {
                    Host = null;
                }
                Thread.sleep(200);
            }
            // Type held by the existing record. When it differs from os, the alerts, dependencies,
            // RCA mappings and templates below are rebuilt for the new type.
            String oldOSType = Host.getResourceType();
            String eventlog_status = params.getProperty("eventlog_status");
            String kerberos_status = params.getProperty("kerberos_status", "false");
	    // The Kerberos and event-log flags are kept as 0/1 ints. AM_HOSTINFO stores them as shorts
	    // or booleans depending on the database, and the admin query arrays need them as text.
	    int kerberosStatus = 0;
	    if(kerberos_status.equalsIgnoreCase("true")) {
            	kerberosStatus = 1;
	    }
            int eventStatus = 0;
            if (eventlog_status != null && (eventlog_status.equalsIgnoreCase("true"))) {
                eventStatus = 1;
            }
            // server_agent is read with getOrDefault, so a missing key counts as false. A value of
            // 1 leaves the HostDetails inactive at the end and adds the Agent Error RCA mapping
            // instead of deleting it.
            Integer isAgentMonitoring = Boolean.parseBoolean((String) params.getOrDefault("server_agent", "false")) ? 1 : 0;

            ResultSet rs = null;
            PreparedStatement pstmt = null;
            try {
                // For WMI the stored event-log flag is reconciled with eventlog_status. A stored 0
                // with a requested 1 updates the row, and a stored 1 with a requested 0 tears
                // event-log monitoring down. Equal values change nothing, and a host without a row
                // gets one inserted with the requested flag.
                if (mode.equalsIgnoreCase("WMI")) {
                    {
                        pstmt = AMConnectionPool.getPreparedStatement("select AM_HOSTEVENTLOGSTATUS.STATUS from AM_HOSTEVENTLOGSTATUS where RESOURCEID=?");
                        pstmt.setLong(1, longId);
                        rs = AMConnectionPool.executeQuery(pstmt);
                        PreparedStatement prepStmt = null;
                        if (rs.next()) {
                            int status = -1;
                            status = rs.getInt("STATUS");

                            if ((status == 0) && (eventStatus == 1)) {
                                try {
                                    prepStmt = AMConnectionPool.getPreparedStatement("update AM_HOSTEVENTLOGSTATUS set STATUS=? where RESOURCEID=?");
                                    prepStmt.setInt(1, eventStatus);
                                    prepStmt.setLong(2, longId);
                                    AMConnectionPool.executeUpdateStmt(prepStmt);
                                } finally {
                                    AMConnectionPool.closePreparedStatement(prepStmt);
                                }

                            } else if ((status == 1) && (eventStatus == 0)) {
                                //EventLog monitoring switched from on to off
                                ResultSet attributers = null;
                                try {
                                    //Delete the alerts associated with EventlogRuleMatched
                                    //get the attributeid for eventlog rule matched
                                    prepStmt = AMConnectionPool.getPreparedStatement("select ATTRIBUTEID from AM_ATTRIBUTES where RESOURCETYPE=? and ATTRIBUTE='EventLogRuleMatched'");
                                    prepStmt.setString(1, os);
                                    attributers = AMConnectionPool.executeQuery(prepStmt);
                                    while (attributers.next()) {
                                        int attributeid = attributers.getInt("ATTRIBUTEID");
                                        FaultUtil.deleteAlertsForEntity(id + "_" + attributeid);
                                    }
                                } finally {
                                    AMConnectionPool.closeResultSetandPrepStmt(attributers, prepStmt);
                                }
                                try {
                                    prepStmt = AMConnectionPool.getPreparedStatement("update AM_HOSTEVENTLOGSTATUS set STATUS=0 where RESOURCEID=?");
                                    prepStmt.setLong(1, longId);
                                    AMConnectionPool.executeUpdateStmt(prepStmt);
                                } finally {
                                    AMConnectionPool.closePreparedStatement(prepStmt);
                                }
                                try {
                                    prepStmt = AMConnectionPool.getPreparedStatement("delete from AM_EVENTLOGMONITORDATA where RESOURCEID=?");
                                    prepStmt.setLong(1, longId);
                                    AMConnectionPool.executeUpdateStmt(prepStmt);
                                } finally {
                                    AMConnectionPool.closePreparedStatement(prepStmt);
                                }

                                // RCA for the host's Health attribute is rerun only after the
                                // rule-match alerts, the status row and the collected event-log
                                // data have all been removed.
                                HostResourceMonitor hm = new HostResourceMonitor();
                                new AMRCAnalyser().applyRCA(Integer.parseInt(id),
                                        hm.getAttributeId("Health", os),
                                        System.currentTimeMillis());
                            }
                        } else {
                            try {
                                prepStmt = AMConnectionPool.getPreparedStatement("insert into AM_HOSTEVENTLOGSTATUS values(?,?)");
                                prepStmt.setLong(1, longId);
                                prepStmt.setInt(2, eventStatus);
                                AMConnectionPool.executeUpdateStmt(prepStmt);
                            } finally {
                                AMConnectionPool.closePreparedStatement(prepStmt);
                            }
                        }
                    }
                }
                //If mode is not WMI then , we need to delete all the eventlog related data 
                if (!mode.equalsIgnoreCase("WMI")) {
                    // Any non-WMI mode removes the event-log status row, the alerts under the
                    // fixed entity suffix 731, and the print-queue alerts for this OS type.
                    pstmt = AMConnectionPool.getPreparedStatement("delete from AM_HOSTEVENTLOGSTATUS where RESOURCEID=?");
                    pstmt.setLong(1, longId);
                    AMConnectionPool.executeUpdateStmt(pstmt);
                    //delete the eventvwr alerts
                    FaultUtil.deleteAlertsForEntity(id + "_731");
                    HostPrintQueueUtil.deletePrintQueueAlerts(Integer.parseInt(id), os);
                }
            } catch (Exception e) {
                AMLog.debug("ScheduleHostDataCollection::ScheduleDataCollection::Exception occured while updating EventLog status");
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, pstmt);
            }
            // When os differs from the stored type, the host loses its alerts and inter-dependent
            // attributes, AM_ManagedObject gets the new TYPE and DISPLAYNAME with DCSTARTED=2, and
            // the RCA mappings and templates are rebuilt for the new type. Otherwise only TYPE,
            // DISPLAYNAME and DCSTARTED are rewritten.
            if (!updateOnlyCredentials) {
                PreparedStatement pstmt1 = null;
                AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
                if (!os.equals(oldOSType)) {
                    FaultUtil.deleteAlertsForResource(id); //deleting alerts associated with these resources.
                    adder.deleteInterDependantAttributes(Integer.parseInt(id));
                    if ("Node".equals(oldOSType)) {
                        // Downtime data is only removed when the previous type was the plain Node
                        // type.
                        HostUtil.deleteMODowntimeData(longId); //deleting the downtime data
                    }
                    String updatequery1 = "update AM_ManagedObject set TYPE=? , DISPLAYNAME=? , DCSTARTED=2 where RESOURCEID=?";
                    try {
                        pstmt1 = AMConnectionPool.getPreparedStatement(updatequery1);
                        pstmt1.setString(1, os);
                        pstmt1.setString(2, displayname);
                        pstmt1.setLong(3, longId);
                        AMConnectionPool.executeUpdateStmt(pstmt1);
                        // Each update here runs locally and is also handed, with its bind values
                        // and their type names, to EnterpriseUtil.addUpdateQueryToFile. Both
                        // arrays must keep the order of the ? marks.
                        EnterpriseUtil.addUpdateQueryToFile(updatequery1, new String[]{os, displayname, id}, new String[]{"string", "string", "long"});
                    } finally {
                        AMConnectionPool.closePreparedStatement(pstmt1);
                    }
                    try {
                        // When UnifiedMOUtil allows it, an update task carrying RESOURCEID and the
                        // new TYPE is scheduled 3000 ms from now. Failures are only logged, so the
                        // type change goes on.
                        if (UnifiedMOUtil.isUnifiedMoOpAllowed()) {
                            Properties props = new Properties();
                            props.put("RESOURCEID", id);
                            props.put("TYPE", os);
                            UnifiedMOHandler updateMO = new UnifiedMOHandler("update", props);
                            UnifiedMOUtil.getAddMoThreadScheduler().scheduleTask(updateMO, System.currentTimeMillis() + 3000);
                        }
                    } catch (Exception e) {
                        AMLog.debug("UnifiedMO :: ScheduleHostDataCollecion.ScheduleDataCollection() - Exception caught while syncing updated ResourceType to OPM. ResourceID => " + id + " and updatedResourceType : " + os);
                        e.printStackTrace();
                    }
                    // The four AM_RCAMAPPER updates swap the old type's attribute ids for the new
                    // type's: availability and health where the host is the child, then the same
                    // where it is the parent. Only rows still holding the old id change. For
                    // example, if the old availability id were 700 and the new one 800, a child
                    // mapping holding 700 becomes 800.
                    String updatequery2 = "update AM_RCAMAPPER" +
                            " set CHILD_RESOURCEATTRIBUTEMAPPERID=? where CHILDRESOURCEID=? and CHILD_RESOURCEATTRIBUTEMAPPERID=?";
                    try {
                        pstmt1 = AMConnectionPool.getPreparedStatement(updatequery2);
                        pstmt1.setLong(1, AMSecurityUtil.parseLong(Constants.getAvailabilityIDForOS(os)));
                        pstmt1.setLong(2, longId);
                        pstmt1.setLong(3, AMSecurityUtil.parseLong(Constants.getAvailabilityIDForOS(oldOSType)));
                        AMConnectionPool.executeUpdateStmt(pstmt1);
                        EnterpriseUtil.addUpdateQueryToFile(updatequery2, new String[]{Constants.getAvailabilityIDForOS(os), id, Constants.getAvailabilityIDForOS(oldOSType)}, new String[]{"long", "long", "long"});
                    } finally {
                        AMConnectionPool.closePreparedStatement(pstmt1);
                    }
                    String updatequery3 = "update AM_RCAMAPPER" +
                            " set CHILD_RESOURCEATTRIBUTEMAPPERID=? where CHILDRESOURCEID=? and CHILD_RESOURCEATTRIBUTEMAPPERID=?";
                    try {
                        pstmt1 = AMConnectionPool.getPreparedStatement(updatequery3);
                        pstmt1.setLong(1, AMSecurityUtil.parseLong(Constants.getHealthIDForOS(os)));
                        pstmt1.setLong(2, longId);
                        pstmt1.setLong(3, AMSecurityUtil.parseLong(Constants.getHealthIDForOS(oldOSType)));
                        AMConnectionPool.executeUpdateStmt(pstmt1);
                        EnterpriseUtil.addUpdateQueryToFile(updatequery3, new String[]{Constants.getHealthIDForOS(os), id, Constants.getHealthIDForOS(oldOSType)}, new String[]{"long", "long", "long"});
                    } finally {
                        AMConnectionPool.closePreparedStatement(pstmt1);
                    }
                    String updatequery4 = "update AM_RCAMAPPER" +
                            " set PARENT_RESOURCEATTRIBUTEMAPPERID=? where PARENTRESOURCEID=? and PARENT_RESOURCEATTRIBUTEMAPPERID=?";
                    try {
                        pstmt1 = AMConnectionPool.getPreparedStatement(updatequery4);
                        pstmt1.setLong(1, AMSecurityUtil.parseLong(Constants.getAvailabilityIDForOS(os)));
                        pstmt1.setLong(2, longId);
                        pstmt1.setLong(3, AMSecurityUtil.parseLong(Constants.getAvailabilityIDForOS(oldOSType)));
                        AMConnectionPool.executeUpdateStmt(pstmt1);
                        EnterpriseUtil.addUpdateQueryToFile(updatequery4, new String[]{Constants.getAvailabilityIDForOS(os), id, Constants.getAvailabilityIDForOS(oldOSType)}, new String[]{"long", "long", "long"});
                    } finally {
                        AMConnectionPool.closePreparedStatement(pstmt1);
                    }
                    String updatequery5 = "update AM_RCAMAPPER" +
                            " set PARENT_RESOURCEATTRIBUTEMAPPERID=? where PARENTRESOURCEID=? and PARENT_RESOURCEATTRIBUTEMAPPERID=?";
                    try {
                        pstmt1 = AMConnectionPool.getPreparedStatement(updatequery5);
                        pstmt1.setLong(1, AMSecurityUtil.parseLong(Constants.getHealthIDForOS(os)));
                        pstmt1.setLong(2, longId);
                        pstmt1.setLong(3, AMSecurityUtil.parseLong(Constants.getHealthIDForOS(oldOSType)));
                        AMConnectionPool.executeUpdateStmt(pstmt1);
                        EnterpriseUtil.addUpdateQueryToFile(updatequery5, new String[]{Constants.getHealthIDForOS(os), id, Constants.getHealthIDForOS(oldOSType)}, new String[]{"long", "long", "long"});
                    } finally {
                        AMConnectionPool.closePreparedStatement(pstmt1);
                    }
                    // Dependencies are added back only after the RCA rows carry the new ids. The
                    // threshold-template audit and the process-template association for the new
                    // type and mode follow.
                    adder.addInterDependentAttributes(Integer.parseInt(id));
                    ThresholdAssociationUtil.auditForNewMonitorTemplateAssociation(Integer.parseInt(id));
                    AMProcessTemplateManager.associateNewServerToTemplate(os, Integer.parseInt(id), mode);
                } else {
                    // a server added as a topology node still has the node's type: it becomes its OS type here
                    String updatequery = "update AM_ManagedObject"
                            + " set TYPE=? , DISPLAYNAME=? , DCSTARTED=2 where "
                            + "RESOURCEID=?";
                    try {
                        pstmt1 = AMConnectionPool.getPreparedStatement(updatequery);
                        pstmt1.setString(1, os);
                        pstmt1.setString(2, displayname);
                        pstmt1.setLong(3, longId);
                        AMConnectionPool.executeUpdateStmt(pstmt1);
                        EnterpriseUtil.addUpdateQueryToFile(updatequery, new String[]{os, displayname, id}, new String[]{"string", "string", "long"});
                    } finally {
                        AMConnectionPool.closePreparedStatement(pstmt1);
                    }
                }
                try {
                    /*
                     * To handle the scenario which we have created a monitor using normal then again create a
                     * monitor using agent mode of monitoring
                     */
                    if (isAgentMonitoring == 0) {
                        String deleteQuery = "delete from AM_RCAMAPPER where PARENTRESOURCEID=" +
                                longId + " and CHILD_RESOURCEATTRIBUTEMAPPERID=" + AMSecurityUtil.parseLong(AMAttributesCache.getAttributeId("Agent Error", os));
                        AMConnectionPool.executeUpdateStmt(deleteQuery);
                    } else {
                        adder.checkAndAddRCAMapperEntry(longId, Integer.parseInt(Constants.getHealthIDForOS(os)), longId, Integer.parseInt(AMAttributesCache.getAttributeId("Agent Error", os)));
                        // DBUtil.isAgent is consulted here, before updateIsAgentCache runs further
                        // down for this host. Unsupported-metric alerts are cleared when that
                        // check reports the host as not agent-monitored.
                        if (!DBUtil.isAgent(longId.toString())) {
                            ServerAgentUtil.clearAgentUnsupportedMetricsAlerts(longId, os);
                        }
                    }
                } catch (Exception e) {
                    // A failure in the Agent Error step is only logged and does not stop
                    // scheduling.
                    AMLog.debug("ScheduleHostDataCollection::ScheduleDataCollection::Exception occurred while deleting Agent Error from RCA Mapper for Resource Type " + os);
                }
            }
            TopoAPI tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
            // The topology node takes the new OS type. If getByName returns null, setType throws
            // and the outer catch returns false; a failed updateObject is only logged.
            Node obj = (Node) tapi.getByName(name);
            obj.setType(os);
            try {
                tapi.updateObject(obj);
            } catch (Exception e) {
                AMLog.debug("ScheduleHostDataCollection::ScheduleDataCollection::Exception occured while updating TopoAPI");
            }
            boolean isAgentModeOfMonitoring = isAgentMonitoring == 1;
            PreparedStatement pstmt2 = null;
            // AM_HOSTINFO holds the mode, ports, SNMP settings, timeout and the Kerberos and agent
            // flags. An existing row for the host is updated, and a missing one is inserted.
            String getResourceIdQuery = "select RESOURCEID from AM_HOSTINFO where RESOURCEID=?";
            try {
                pstmt2 = AMConnectionPool.getPreparedStatement(getResourceIdQuery);
                pstmt2.setLong(1, longId);
                rs = AMConnectionPool.executeQuery(pstmt2);
                if (rs.next()) {
                    // updQToAdmin is the form passed to EnterpriseUtil. It sets the same columns
                    // as updQ except SNMPCOMMUNITY, AUTHPASSWORD and PRIVPASSWORD, so those values
                    // never enter the recorded query.
                    String updQToAdmin = "update AM_HOSTINFO set MODE=? , SNMPPORT=? , TELNETPORT=?,SNMPVERSION=?,USERNAME=?,CONTEXTNAME=?,SECURITYLEVEL=?,AUTHPROTOCOL=?,PRIVPROTOCOL=?,TIMEOUT=?,ISKERBEROS=?,ISAGENT=? where RESOURCEID=?";
                    PreparedStatement prepStmt = null;
                    try {
                         String updQ = null;
                        // The SQL around the community and password markers comes from
                        // DBQueryUtil.encode and encodetoBytes. The 16 markers are bound by number
                        // below, and slots 10, 12, 14 and 15 depend on the database kind.
                        updQ = "update AM_HOSTINFO set MODE=? , SNMPPORT=? , TELNETPORT=? , SNMPCOMMUNITY=" + DBQueryUtil.encode("?") + ",SNMPVERSION=?,USERNAME=?,CONTEXTNAME=?,SECURITYLEVEL=?,AUTHPROTOCOL=?,AUTHPASSWORD=" + DBQueryUtil.encodetoBytes("?") + ",PRIVPROTOCOL=?,PRIVPASSWORD=" + DBQueryUtil.encodetoBytes("?") + ",TIMEOUT=?,ISKERBEROS=?,ISAGENT=? where RESOURCEID=?";
                        prepStmt = AMConnectionPool.getPreparedStatement(updQ);
                        prepStmt.setString(1, mode);
                        prepStmt.setLong(2, AMSecurityUtil.parseLong(snmp));
                        prepStmt.setLong(3, AMSecurityUtil.parseLong(telnet));
                        prepStmt.setString(4, snmpcommunity);
                        prepStmt.setString(5, snmpVersion);
                        prepStmt.setString(6, snmpUserName);
                        prepStmt.setString(7, snmpContextName);
                        prepStmt.setString(8, snmpSecurityLevel);
                        prepStmt.setString(9, snmpAuthProtocol);
                        prepStmt.setString(11, snmpPrivProtocol);
                        prepStmt.setInt(13, timeout);
                        prepStmt.setLong(16, longId);
                        // Only two database kinds are handled. With isPgsql, the passwords are
                        // bound as bytes and the flags as shorts; with isMssql, they are bound as
                        // strings and booleans. For any other kind, neither branch runs and no
                        // statement is executed.
                        if (DBQueryUtil.isPgsql()) {
                            prepStmt.setBytes(10, snmpAuthPassword.getBytes());
                            prepStmt.setBytes(12, snmpPrivPassword.getBytes());
                            prepStmt.setShort(14, new Integer(kerberosStatus).shortValue());
                            prepStmt.setShort(15, isAgentMonitoring.shortValue());
                            AMConnectionPool.executeUpdateStmt(prepStmt);
                            // The is-agent cache is refreshed only after the row has been written.
                            // The type names for the two flags follow the admin database: short
                            // for pgsql, boolean otherwise.
                            DBUtil.updateIsAgentCache(id, isAgentModeOfMonitoring);
                            EnterpriseUtil.addUpdateQueryToFile(updQToAdmin,
                                    new String[]{mode, snmp, telnet, snmpVersion, snmpUserName, snmpContextName, snmpSecurityLevel, snmpAuthProtocol, snmpPrivProtocol, Integer.toString(timeout), Integer.toString(kerberosStatus), Integer.toString(isAgentMonitoring), id},
                                    new String[]{"string", "long", "long", "string", "string", "string", "string", "string", "string", "int", "pgsql".equalsIgnoreCase(DBQueryUtil.getAdminDBType()) ? "short" : "boolean", "pgsql".equalsIgnoreCase(DBQueryUtil.getAdminDBType()) ? "short" : "boolean", "long"});
                        } else if (DBQueryUtil.isMssql()) {
                            prepStmt.setString(10, snmpAuthPassword);
                            prepStmt.setString(12, snmpPrivPassword);
                            prepStmt.setBoolean(14, kerberosStatus == 1);
                            prepStmt.setBoolean(15, isAgentMonitoring == 1);
                            AMConnectionPool.executeUpdateStmt(prepStmt);
                            DBUtil.updateIsAgentCache(id, isAgentModeOfMonitoring);
                            EnterpriseUtil.addUpdateQueryToFile(updQToAdmin,
                                    new String[]{mode, snmp, telnet, snmpVersion, snmpUserName, snmpContextName, snmpSecurityLevel, snmpAuthProtocol, snmpPrivProtocol, Integer.toString(timeout), Integer.toString(kerberosStatus), Integer.toString(isAgentMonitoring), id},
                                    new String[]{"string", "long", "long", "string", "string", "string", "string", "string", "string", "int", "pgsql".equalsIgnoreCase(DBQueryUtil.getAdminDBType()) ? "short" : "boolean", "pgsql".equalsIgnoreCase(DBQueryUtil.getAdminDBType()) ? "short" : "boolean", "long"});
                        }
                    } finally {
                        AMConnectionPool.closePreparedStatement(prepStmt);
                    }
                } else {
                    // insertQryToAdmin names its columns and leaves out the community and
                    // passwords. insQ has no column list, so its 16 values go in the table's
                    // column order; that is why telnet is bound before snmp here, the reverse of
                    // the update.
                    String insertQryToAdmin = "INSERT INTO AM_HOSTINFO (RESOURCEID, MODE, TELNETPORT, SNMPPORT, SNMPVERSION, USERNAME, CONTEXTNAME,SECURITYLEVEL, AUTHPROTOCOL, PRIVPROTOCOL, TIMEOUT, ISKERBEROS, ISAGENT) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                    PreparedStatement prepStmt = null;
                    try {
                         String insQ = null;
                         insQ = "insert into AM_HOSTINFO values(?,?,?,?," + DBQueryUtil.encode("?") + ",?,?,?,?,?," + DBQueryUtil.encodetoBytes("?") + ",?," + DBQueryUtil.encodetoBytes("?") + ",?,?,?)";
                        prepStmt = AMConnectionPool.getPreparedStatement(insQ);
                        prepStmt.setLong(1, longId);
                        prepStmt.setString(2, mode);
                        prepStmt.setLong(3, AMSecurityUtil.parseLong(telnet));
                        prepStmt.setLong(4, AMSecurityUtil.parseLong(snmp));
                        prepStmt.setString(5, snmpcommunity);
                        prepStmt.setString(6, snmpVersion);
                        prepStmt.setString(7, snmpUserName);
                        prepStmt.setString(8, snmpContextName);
                        prepStmt.setString(9, snmpSecurityLevel);
                        prepStmt.setString(10, snmpAuthProtocol);
                        prepStmt.setString(12, snmpPrivProtocol);
                        prepStmt.setInt(14, timeout);
                        // The same two-database split as the update applies. The password slots
                        // are 11 and 13 and the flag slots 15 and 16, because RESOURCEID comes
                        // first in the insert.
                        if (DBQueryUtil.isPgsql()) {
                            prepStmt.setBytes(11, snmpAuthPassword.getBytes());
                            prepStmt.setBytes(13, snmpPrivPassword.getBytes());
                            prepStmt.setShort(15, new Integer(kerberosStatus).shortValue());
                            prepStmt.setShort(16, isAgentMonitoring.shortValue());
                            AMConnectionPool.executeUpdateStmt(prepStmt);
                            DBUtil.updateIsAgentCache(id, isAgentModeOfMonitoring);
                            EnterpriseUtil.addUpdateQueryToFile(insertQryToAdmin,
                                    new String[]{id, mode, telnet, snmp, snmpVersion, snmpUserName, snmpContextName, snmpSecurityLevel, snmpAuthProtocol, snmpPrivProtocol, Integer.toString(timeout), Integer.toString(kerberosStatus), Integer.toString(isAgentMonitoring)},
                                    new String[]{"long", "string", "long", "long", "string", "string", "string", "string", "string", "string", "int", "pgsql".equalsIgnoreCase(DBQueryUtil.getAdminDBType()) ? "short" : "boolean", "pgsql".equalsIgnoreCase(DBQueryUtil.getAdminDBType()) ? "short" : "boolean"});
                        } else if (DBQueryUtil.isMssql()) {
                            prepStmt.setString(11, snmpAuthPassword);
                            prepStmt.setString(13, snmpPrivPassword);
                            prepStmt.setBoolean(15, kerberosStatus == 1);
                            prepStmt.setBoolean(16, isAgentMonitoring == 1);
                            AMConnectionPool.executeUpdateStmt(prepStmt);
                            DBUtil.updateIsAgentCache(id, isAgentModeOfMonitoring);
                            EnterpriseUtil.addUpdateQueryToFile(insertQryToAdmin,
                                    new String[]{id, mode, telnet, snmp, snmpVersion, snmpUserName, snmpContextName, snmpSecurityLevel, snmpAuthProtocol, snmpPrivProtocol, Integer.toString(timeout), Integer.toString(kerberosStatus), Integer.toString(isAgentMonitoring)},
                                    new String[]{"long", "string", "long", "long", "string", "string", "string", "string", "string", "string", "int", "pgsql".equalsIgnoreCase(DBQueryUtil.getAdminDBType()) ? "short" : "boolean", "pgsql".equalsIgnoreCase(DBQueryUtil.getAdminDBType()) ? "short" : "boolean"});
                        }
                    } finally {
                        AMConnectionPool.closePreparedStatement(prepStmt);
                    }
                    // Event-log rules are applied only when a WMI host gets its first AM_HOSTINFO
                    // row.
                    if ("WMI".equalsIgnoreCase(mode)) {
                        EventLogUtil.applyEventLogRules(id);
                    }

                    // A new host whose type did not change gets here what a type change got above
                    // (unless only credentials were updated): its health's dependencies and its
                    // process templates.
                    if (os.equals(oldOSType)) {
                        new AMAttributesDependencyAdder().addInterDependentAttributes(Integer.parseInt(id));
                        AMProcessTemplateManager.associateNewServerToTemplate(os, Integer.parseInt(id), mode);
                    }
                }
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, pstmt2);
            }
            // Agent-monitored hosts keep their HostDetails inactive; every other host is activated
            // before the record is saved.
            if (isAgentMonitoring == 1) {
                Host.setActive(false);
            } else {
                Host.setActive(true);
            }
            // The telnet prompts come from Constants. checkAuthenticationForCLI may already have
            // reset them to login: and Password: after a telnet prompt failure.
            userProps.setProperty("loginPrompt", Constants.getTelnetLoginPrompt());
            userProps.setProperty("passwordPrompt", Constants.getTelnetPasswordPrompt());
            Host.setProperties(userProps);
            Host.setConfigured(true);
            api.updateCollectData(Host); //component is updated
            // fromBACreator only takes effect here. The database steps above already ran with the
            // original flag, so it suppresses nothing but the scheduling call.
            if (fromBACreator) {
                updateOnlyCredentials = true;
            }
            if (!updateOnlyCredentials) {
                AMDataCollectionHandler.scheduleDataCollection(Host, true);
            }
            // The username is recorded for the admin copy of HostDetails. A missing username goes
            // through String.valueOf as the text null.
            EnterpriseUtil.addUpdateQueryToFile("update HostDetails set USERNAME=? where RESOURCENAME=?",
                    new String[]{String.valueOf(username), name}, new String[]{"string", "string"});
            PasswordManagerUtil.syncResource(Long.parseLong(id), null, "");
        } catch (Exception e) {
            AMLog.fatal("HostResource : Datacollection scheduling failed for " + name + "(" + os + ")", e);
            e.printStackTrace();
            return false;
        }
        AMLog.debug("HostResource : Datacollection scheduling completed for " + name);
        return true;
    }

    /**
     * Tests whether the host can be monitored in the requested MODE and returns that check's
     * Properties: authentication, error, and sometimes os or actualOS. It returns null when no
     * check applies. params.os may be rewritten by the Windows version mapping, and a passed check
     * stores the HostDetails record.
     */
    @Override
    public Properties CheckAuthentication(Properties params) {
        // hostProps is both the collector's property set for the WMI and CLI checks and the record
        // stored on success. HOST becomes targetAddress; givenhost, password and the key settings
        // are copied only when present.
        String host = params.getProperty("HOST");
        String sshPKAuthChecked = params.getProperty("sshPKAuthChecked");
        String mode = params.getProperty("MODE");
        Properties hostProps = new Properties();
        if (params.getProperty("givenhost") != null) {
            hostProps.setProperty("givenhost", params.getProperty("givenhost"));
        }
        hostProps.setProperty("loginPrompt", Constants.getTelnetLoginPrompt());
        if (params.getProperty("password") != null) {
            hostProps.setProperty("password", params.getProperty("password"));
        }
        if (sshPKAuthChecked != null) {
            hostProps.setProperty("sshPKAuthChecked", sshPKAuthChecked);
            if (params.getProperty("privateKey") != null) {
                hostProps.setProperty("privateKey", params.getProperty("privateKey"));
            }
        }
        // The shell prompt defaults to $ when none is given.
        hostProps.setProperty("prompt", params.getProperty("prompt", "$"));
        String os = params.getProperty("os");
        // The initial command is looked up with the OS name as given, before Mac OS becomes
        // Darwin. Every later use, including the CLI match and the stored resourceType, sees
        // Darwin.
        String initCmd = HostResourceUtil.getInstance().getInitialCommand(os);
        if (os.equals("Mac OS")) {
            os = "Darwin";
        }
        hostProps.setProperty("resourceType", os);
        // These fixed entries name the HostDetails class, the HostResourceMonitor collector class
        // and the HostResource XML and DTD files. They also set the error message shown until
        // collection starts.
        hostProps.setProperty("dcXmlName", "conf/application/HostResource.xml");
        hostProps.setProperty("errorMsg", "Data collection yet to start");
        hostProps.setProperty("configured", "true");
        hostProps.setProperty("userName", params.getProperty("username", ""));
        hostProps.setProperty("componentName", "HOST");
        hostProps.setProperty("configClass", "com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails");
        hostProps.setProperty("applnDiscPort", "-1");
        hostProps.setProperty("targetAddress", host);
        hostProps.setProperty("storeData", "true");
        hostProps.setProperty("category", "Disk Utilization");
        hostProps.setProperty("passwordPrompt", Constants.getTelnetPasswordPrompt());
        hostProps.setProperty("dcDtdName", "conf/application/HostResource.dtd");
        hostProps.setProperty("dcClass", "com.adventnet.appmanager.server.hostresources.datacollection.HostResourceMonitor");
        if (initCmd != null) {
            hostProps.setProperty("initialCommand", initCmd);
        }

        int timeout = -1;
        try {
            timeout = Integer.parseInt(params.getProperty("TIMEOUT"));
        } //If TIMEOUT is not a number.
        catch (Exception ex) {
            timeout = -1;
        }

        //Timeout should be minimum 3 mins for WMI
        if (mode.equalsIgnoreCase("WMI") && (timeout < 180)) {
            // Examples: a WMI TIMEOUT of 150, or a missing one (-1), becomes 180. In other modes a
            // missing TIMEOUT stays -1 and is left out of hostProps.
            timeout = 180;
        }

        if (timeout != -1) {
            hostProps.setProperty("TIMEOUT", String.valueOf(timeout));
        }

        // maxSessions is read for the possibly renamed OS and only added when defined.
        String maxSessions = HostResourceUtil.getInstance().getMaxSessions(os);
        if (maxSessions != null) {
            hostProps.setProperty("maxSessions", maxSessions);
        }

        // Dispatch compares mode case-sensitively, unlike the timeout rule above. SNMP works from
        // params alone, so the hostProps built here serve the WMI and CLI checks, and the host's
        // HostDetails stored when a check passes.
        Properties result = null;
        if ("SNMP".equals(mode)) {
            result = checkAUthenticationForSNMP(params, os);
        } else if ("WMI".equals(mode)) {
            result = checkAuthenticationForWindows(params, hostProps, os);
        } else {
            // Only the listed Unix-like types reach the CLI check. Any other os leaves result
            // null, which is returned as is and stores nothing.
            switch (os) {
                case "Linux":
                case "SUN":
                case "AIX":
                case "HP-UX":
                case "HP-TRU64":
                case "FreeBSD":
                case "Mac OS":
                case "Darwin":
                    result = checkAuthenticationForCLI(params, hostProps, os);
            }
        }
        if (result != null && "passed".equals(result.getProperty("authentication"))) {
            // The record is stored under the HOST value only for a passed check; any other result
            // leaves the stored records as they are.
            addHostDetails(host, hostProps);
        }
        return result;
    }

    /**
     * Stores the HostDetails of a newly added host, inactive until ScheduleDataCollection completes
     * and schedules it; a host already monitored keeps its own.
     */
    private void addHostDetails(String host, Properties hostProps) {
        try {
            ApplnDataCollectionAPI api = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
            if (api.getCollectData(host, "HOST") == null) {
                HostDetails details = new HostDetails();
                details.setResourceName(host);
                details.setProperties(hostProps);
                details.setActive(false);
                api.updateCollectData(details);
            }
        } catch (Exception e) {
            // Failures are logged and swallowed, so CheckAuthentication still returns the passed
            // result.
            AMLog.fatal("HostResource : the HostDetails of " + host + " could not be stored", e);
        }
    }

    /**
     * Checks the SNMP agent through HostSnmpDataCollector.checkAgent. For Windows types it
     * replaces the requested type with the version read from sysOID and sysDescr, and writes that
     * version into both params and the result.
     */
    private Properties checkAUthenticationForSNMP(Properties params, String os) {
        String host = params.getProperty("HOST");
        if ((Constants.getCategorytype()).equals("LAMP")) {  //ignore UNIX flavours in LAMP Edition .
            // In the LAMP category the agent is always checked as Linux, and the Windows version
            // step is skipped.
            return HostSnmpDataCollector.checkAgent(params, "Linux");
        } else {
			Properties authresult = null;
			Vector output = new Vector();
			authresult = HostSnmpDataCollector.checkAgent(params, null);
			String osVersion = "";
			// Version mapping runs only for a passed check on a type starting with windows, in any
			// case. The Vector is filled in the order getWindowsVersion reads it: sysOID first,
			// then sysDescr.
			if (os.toLowerCase().startsWith("windows") && (authresult != null) && (authresult.getProperty("authentication") != null) && authresult.getProperty("authentication").equals("passed")) {
				output.add(authresult.getProperty("sysOID"));
				output.add(authresult.getProperty("sysDescr"));
                    osVersion = getWindowsVersion("DummyVersion", "SNMP", output);
                    // DummyVersion is the sentinel getWindowsVersion returns when no listed
                    // version matches. With addWindowsMonWithGivenType set to true, the requested
                    // type is kept. Otherwise params.os ends as DummyVersion, and the passed check
                    // becomes a failure flagged with FailureOnGettingOSVersion.
                    if ("DummyVersion".equals(osVersion)) {
                        params.setProperty("os", os);
                        authresult.setProperty("os", os);
                        boolean isForcedOsType = params.getProperty("addWindowsMonWithGivenType", "false").equals("true");
                        if (!isForcedOsType) {//Unless the given type is forced, fail when the OS version is unknown
                            params.setProperty("os", osVersion);
                            authresult.setProperty("authentication", "failed");
                            StringBuilder errorMsg = new StringBuilder();
                            errorMsg.append(FormatUtil.getString("am.webclient.discovery.host.windows.failedOnOSCheck.msg"));
                            authresult.setProperty("error", errorMsg.toString());
                            authresult.setProperty("FailureOnGettingOSVersion", "true");
                        }
                    } else {
                        params.setProperty("os", osVersion);
                        authresult.setProperty("os", osVersion);
                    }
            }
            AMLog.debug("HOST:CHECKAUTHENTICATION:SNMP MODE:HOST::" + host + " authresult::" + authresult + " OS::" + params.getProperty("os"));
            return authresult;
        }
    }

    /**
     * Opens a Telnet or SSH session with hostProps, runs uname -s between two echo markers, and
     * passes only when a returned line matches the requested type. Login and connection failures
     * become localized messages. A pass returns the matched line as os; a mismatch returns
     * actualOS.
     */
    private Properties checkAuthenticationForCLI(Properties params, Properties hostProps, String os) {
        CLITelnetHandler telnetHandler = null;
        CLISession session = null;
        Hashtable output = null;
        Properties toreturn = new Properties();
        String dcErrors = null;
        int timeout = -1;
        // TIMEOUT is in hostProps only when CheckAuthentication found a number; otherwise -1 goes
        // to getCommandOutput.
        if (hostProps.getProperty("TIMEOUT") != null) {
            timeout = Integer.parseInt(hostProps.getProperty("TIMEOUT"));
        }
        String host = params.getProperty("HOST");
        String prompt = hostProps.getProperty("prompt");
        String actualos = "";
        String mode = params.getProperty("MODE");
        AMLog.debug("mode is " + mode);
        // port and MODE are added to hostProps here, so the record stored on success carries them.
        // The ConnectException message also reads the port back from hostProps.
        hostProps.setProperty("port", params.getProperty("TELNETPORT"));
        hostProps.setProperty("MODE", mode);
        String logLevel = DBUtil.getGlobalConfigValue("am.log.config");
        if (logLevel != null) {
            if (logLevel.equals("-1") && logLevel.equals("1")) {
                hostProps.setProperty("debug", "true");
            }
        }
        try {
            boolean isSelected = false;
            telnetHandler = CLITelnetHandler.getInstance();
            // Darwin is mapped back to Mac OS only for the performance resource-type lookup.
            String tempOs = ((os != null) && os.equalsIgnoreCase("Darwin")) ? "Mac OS" : os;
            hostProps.put("MONITORTYPE", PerformancePollingUtil.getPerforamceResourceTypeForOS(tempOs));
            session = telnetHandler.getNewSession(hostProps);
            Hashtable h = new Hashtable();

            // The command string is both the request and the key of its output lines in the
            // returned Hashtable. An ErrorMsg entry means the session or the command failed.
            h.put("echo UNAME_CMD_OP_ST;uname -s;echo UNAME_CMD_OP_END", new Vector());
            output = telnetHandler.getCommandOutput(session, h, host, true, prompt, timeout);
            AMLog.debug("HOST:CHECKAUTHENTICATION:CLI MODE:HOST::" + host + "        output::" + output);
            String error = (String) output.get("ErrorMsg");
            Vector v = new Vector();
            Vector m = new Vector();
            // A reported error closes the session and fails the check, with the error placed
            // inside the OS-not-found message.
            if (error != null) {

                //Authentication failed
                toreturn.setProperty("authentication", "failed");
                toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.host.osnotfound.text", new String[]{error}));
                if (session != null) {
                    try {
                        session.close();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                return toreturn;
            }
            v = (Vector) output.get("echo UNAME_CMD_OP_ST;uname -s;echo UNAME_CMD_OP_END");
            //Convert it to upper case and try the comparision in case it is not checked.
            for (int i = 0; i < v.size(); i++) {

                actualos = (String) v.get(i);
                try {
                    if (os.indexOf("HP-TRU64") != -1 && actualos.toUpperCase().indexOf("OSF1") != -1) {
                        isSelected = true;
                        break;
                    } else if (os.indexOf("FreeBSD") != -1 && (actualos.toUpperCase().indexOf("OPENBSD") != -1 || actualos.toUpperCase().indexOf("NETBSD") != -1)) {
                        isSelected = true;
                        break;
                    } else if (actualos.toUpperCase().indexOf(os.toUpperCase()) != -1) {
                        isSelected = true;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The session is closed once the output is read, before the result is built.
            if (session != null) {
                try {
                    session.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            // No line matched. With no lines at all, the failure points to credentials or the
            // prompt. Otherwise the message names both the requested OS and the last reported one,
            // which is also returned as actualOS.
            if (isSelected == false) {
                toreturn.setProperty("authentication", "failed");
                if (actualos.equals("")) {
                    toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.host.authenticationandprompt.text"));
                    return toreturn;
                } else {
                    toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.host.wrongos.text", new String[]{os, actualos}));
                }
                toreturn.setProperty("actualOS", actualos);
                return toreturn;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof LoginException) {
                // Login failures are sorted by substrings of the exception message, tested in this
                // order; the first match picks the localized text.
                String message = e.getMessage();
                if (session != null) {
                    try {
                        session.close();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                if (message != null && message.indexOf("Login & password not accepted") != -1) {
                    if (mode.equals("SSH")) {
                        dcErrors = FormatUtil.getString("am.webclient.discovery.host.restartsshdaemon.text",new String[]{DBUtil.getHelpLink()});
                    }
                } else if (message != null && (message.indexOf("Read timed out") != -1 || message.indexOf("Login Parameter incorrect") != -1)) {
                    // The combined text Login Parameter incorrectRead timed out gets the SSH
                    // prompt-failure message. Either part alone gets the generic
                    // credentials-and-prompt message.
                    if (message.indexOf("Login Parameter incorrectRead timed out") != -1) {
                        dcErrors = FormatUtil.getString("am.webclient.discovery.host.ssh.authentication.prompt.failure");
                    } else {
                        dcErrors = FormatUtil.getString("am.webclient.discovery.host.authenticationandprompt.text");
                    }
                    // For Telnet, the login and password prompts are reset to login: and Password:
                    // both in the server configuration and in Constants. This changes the prompts
                    // that later checks and ScheduleDataCollection use.
                    if (mode.equalsIgnoreCase("telnet")) {
                        DBUtil.updateServerConfigValue("am.cli.telnet.loginprompt", "login: ");
                        DBUtil.updateServerConfigValue("am.cli.telnet.passwordprompt", "Password: ");
                        Constants.setTelnetLoginPrompt("login: ");
                        Constants.setTelnetPasswordPrompt("Password: ");
                    }
                } else if (message != null && (message.indexOf("An unexpected error occured! during User Authentication The key format is not a supported format") != -1
                        || message.indexOf("Could not read number of bytes requested") != -1 || message.indexOf("A suitable key format could not be found") != -1)) {
                    dcErrors = FormatUtil.getString("am.webclient.discovery.host.invalidkey.text");
                } else if (message != null && (message.indexOf("Invalid passphrase") != -1 || message.indexOf("Assertion failed, next byte value") != -1)) {
                    dcErrors = FormatUtil.getString("am.webclient.discovery.host.invalid.passphrase.text");
                } else if (message != null && message.indexOf("UnknownHostException") != -1) {
                    dcErrors = FormatUtil.getString("am.webclient.jdk15.unknownhosterror.text", new String[]{host});
                } else if (message != null && message.indexOf("is not supported") != -1) {
                    dcErrors = message + "." + FormatUtil.getString("am.ssh.kex.remotemachine.notsupported");
                } else if (message != null && message.indexOf("Connection refused") != -1) {
                    dcErrors = FormatUtil.getString("am.webclient.discovery.ssh.authentication.error.text");
                } else if (message != null && (message.indexOf("Connection timed out") != -1 || message.indexOf("No route to host") != -1)) {
                    dcErrors = FormatUtil.getString("Connection Timed Out. Check whether the server is reachable");
                } else if (message != null && message.indexOf("Password has expired") != -1) {
                    dcErrors = FormatUtil.getString("am.webclient.discovery.host.authentication.passwordExpiry.text");
                } else if (message != null && message.indexOf("Failed to negotiate algorithms") != -1) {
                    dcErrors = FormatUtil.getString("am.webclient.discovery.ssh.negotiation.error.text");
                } else {
                    // Authentication check failed
                    dcErrors = FormatUtil.getString("am.webclient.discovery.host.authentication.text");
                    // Key-based SSH, with sshPKAuthChecked equal to checked in any case, gets its
                    // own message. Password SSH gets the generic text with an SSH hint appended
                    // after a <br> break.
                    String temp = (hostProps != null) ? hostProps.getProperty("sshPKAuthChecked") : "";
                    if (mode != null && mode.equalsIgnoreCase("SSH") && (temp != null) && temp.equalsIgnoreCase("checked")) {
                        dcErrors = FormatUtil.getString("am.webclient.discovery.host.keybased.authentication.failed.text");
                    } else if (mode != null && mode.equals("SSH")) {
                        dcErrors = dcErrors + "<br>" + FormatUtil.getString("am.webclient.discovery.ssh.authentication.error1.text");
                    }
                }
            } else if (e instanceof ConnectException) {
                // A failed connection is told apart by pinging the host. A positive status means
                // the host answers, so the message blames the Telnet or SSH service on the
                // configured port; otherwise the host is reported down. Only MODE TELNET in upper
                // case picks the Telnet message.
                PingTest pingTest = new PingTest();
                int status = pingTest.ping(host);
                if (status > 0) {
                    if (mode.equals("TELNET")) {
                        dcErrors = FormatUtil.getString("am.webclient.discovery.host.telnetnotrunning.text", new String[]{String.valueOf(hostProps.getProperty("port"))});
                    } else {
                        dcErrors = FormatUtil.getString("am.webclient.discovery.host.sshdnotrunning.text", new String[]{String.valueOf(hostProps.getProperty("port"))});
                    }
                } else {
                    dcErrors = FormatUtil.getString("am.webclient.discovery.host.systemdown.text");
                }
                if (session != null) {
                    try {
                        session.close();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            } else {
                if (session != null) {
                    try {
                        session.close();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                // Other exceptions pass their own message through. A message mentioning
                // jaxb-rt-1.0-ea.jar or sshtools-j2ssh is replaced by the install hint, and a null
                // message by the check-details text.
                dcErrors = e.getMessage();
                if (dcErrors != null) {
                    if (dcErrors.indexOf("jaxb-rt-1.0-ea.jar") != -1 || dcErrors.indexOf("sshtools-j2ssh") != -1) {
                        dcErrors = FormatUtil.getString("am.webclient.discovery.host.requiresshtools.text",new String[]{DBUtil.getHelpLink()});
                    }
                } else {
                    dcErrors = FormatUtil.getString("am.webclient.discovery.host.checkdetails.text");
                }
            }
            e.printStackTrace();
        }
        // Reached after a completed match or a caught exception. A null dcErrors counts as passed,
        // and the matched uname line is returned as os.
        if (dcErrors == null) {
            if (!(actualos == null) && !(actualos.equals(""))) {
                toreturn.setProperty("os", actualos);
            }
            toreturn.setProperty("authentication", "passed");
            toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.host.successfullyiniated.text"));
        } else {
            toreturn.setProperty("authentication", "failed");
            toreturn.setProperty("error", dcErrors);
        }
        AMLog.debug("Host Resource : Authentication check " + toreturn.getProperty("authentication") + " as " + toreturn.getProperty("error") + " for host of type" + os + " in " + host + " : " + params.getProperty("PORT"));
        AMLog.debug("CHECK AUTHENTICATION :To Return --> checkAuth===>" + toreturn);
        return toreturn;
    }

    /**
     * Checks WMI access by probing port 135 and running conf-os-info.vbs through the OS type's
     * protocol class, then maps the script output to a Windows version. The check fails on a
     * missing protocol class, a failed port test, Kerberos with an IP address, an ErrorMsg in the
     * output, or an exception message.
     */
    private Properties checkAuthenticationForWindows(Properties params, Properties hostProps, String os) {
        Hashtable outputs = null;
        Properties toreturn = new Properties();
        String dcErrors = null;
        String host = params.getProperty("HOST");
        String exceptionmessage = null;
        String errorFromOutput = null;
        // Windows NT is looked up as WindowsNT, and the plain Windows type as Windows 2022, before
        // getProtocolClass is called.
        os = os.equals("Windows NT") ? "WindowsNT" : os;
        if (os.equals("Windows")) {
            os = "Windows 2022";
        }
        PerformDataCollectionIfc pdcifc = HostResourceUtil.getInstance().getProtocolClass(os);
        if (pdcifc == null) {
            toreturn.setProperty("authentication", "failed");
            toreturn.setProperty("error", HostUtil.checkWMIError("HostResource xml corrupted", true).get("message").toString());
            AMLog.debug("Host Resource : Authentication check " + toreturn.getProperty("authentication") + " as " + toreturn.getProperty("error") + " for host of type" + os + " in " + host + " : " + params.getProperty("PORT"));
            return toreturn;
        }
        try {
            Boolean portAvailability;
            Properties portTestResult = HostUtil.testPort(host, 135);
            // Boolean.valueOf yields false for a missing result or for any text other than true,
            // so such a port test also fails.
            portAvailability = Boolean.valueOf(portTestResult.getProperty("result"));
            if (!portAvailability) {
                toreturn.setProperty("authentication", "failed");
                toreturn.setProperty("error", HostUtil.checkWMIError("Port Test failed", true, new String[]{host}).get("message").toString());
                AMLog.debug("Host Resource : Port test Failed for host of type" + os + " in " + host + " : 135 :" + portAvailability);
                return toreturn;
            }
            Hashtable<String, Vector<?>> h = new Hashtable<String, Vector<?>>();
            Vector v1 = new Vector();
            h.put("conf-os-info.vbs", v1);

            // Credentials are wrapped in double quotes inside hostProps itself. The record stored
            // on success therefore carries the quoted userName and password.
            hostProps.setProperty("userName", "\"" + params.getProperty("username", "") + "\"");
            hostProps.setProperty("password", "\"" + params.getProperty("password") + "\"");

            boolean kerberosStatus = Boolean.parseBoolean(params.getProperty("kerberos_status", "false"));
            // addasip counts only when it equals yes, in any case. Kerberos with an address added
            // as an IP fails at once, with the hostname-not-resolved message.
            boolean addasIp = params.getProperty("addasip", "false").equalsIgnoreCase("yes");

            if (kerberosStatus && addasIp) {
                toreturn.setProperty("authentication", "failed");
                toreturn.setProperty("error", HostUtil.checkWMIError("Hostname not resolved", true).get("message").toString());
                return toreturn;
            }

            // Kerberos targets givenhost when present, else HOST. The name is resolved to its
            // canonical host name unless skipHostnameResolution is true, and the result replaces
            // targetAddress.
            if (kerberosStatus && !addasIp) {
                String hostname = params.getProperty("HOST");
                boolean skipHostnameResolution = Boolean.parseBoolean(params.getProperty("skipHostnameResolution", "false"));
                if (params.getProperty("givenhost") != null) {
                    hostname = params.getProperty("givenhost");
                }
                if (!skipHostnameResolution) {
                    hostname = InetAddress.getByName(hostname).getCanonicalHostName();
                }
                hostProps.setProperty("targetAddress", hostname);
            }
            hostProps.setProperty("kerberos_status", kerberosStatus + "");
            // doAndGetResult keys its output by script name. An exception leaves outputs null and
            // keeps only the exception's message.
            outputs = pdcifc.doAndGetResult(hostProps, h);
            AMLog.debug("HOST:CHECKAUTHENTICATION:WMI MODE:HOST::" + host + "        output::" + outputs);
        } catch (Exception e) {
            e.printStackTrace();
            exceptionmessage = e.getMessage();
        }
        errorFromOutput = outputs != null ? (String) outputs.get("ErrorMsg") : null;

        // An ErrorMsg in the output takes precedence over any exception. HostUtil.checkWMIError
        // turns it into the user message and an error type, and the check returns failed at once.
        if (SecurityUtil.isValid(errorFromOutput)) {
            Map<String, Object> result = HostUtil.checkWMIError(errorFromOutput, true);
            dcErrors = result.get("message").toString();
            int errorType = (int) result.get("errorType");
            // The error code is the fourth space-separated word of the output error. For example
            // "A B C D E" yields "D". A message with fewer than four words yields an empty code.
            String errorCode = errorFromOutput.split(" ").length > 3 ? errorFromOutput.split(" ")[3] : "";
            // Error type 100 builds the tracker key from the error code, so the output A B C D E
            // gives am.webclient.wmi.error.D. Other types use the key that checkWMIError supplies.
            String meTrackerErrorMsg = 100 == errorType ? "am.webclient.wmi.error." + errorCode : result.get("meTrackerErrorMsg").toString();
            toreturn.setProperty("authentication", "failed");
            toreturn.setProperty("error", dcErrors);
            toreturn.setProperty("METrackerErrorMsg", meTrackerErrorMsg);
            AMLog.debug("Host Resource (error) : Authentication check " + toreturn.getProperty("authentication") + " as " + toreturn.getProperty("error") + " for host of type" + os + " in " + host + " : " + params.getProperty("PORT"));
            return toreturn;
        }

        // A valid errorFromOutput has already returned above. So this only fails the check when
        // the exception message is valid; the empty branch changes nothing.
        if (!SecurityUtil.isValid(exceptionmessage) || SecurityUtil.isValid(errorFromOutput)) {
        } else {
            dcErrors = exceptionmessage;
            toreturn.setProperty("authentication", "failed");
            toreturn.setProperty("error", dcErrors);
        }

        if (dcErrors == null) {
            toreturn.setProperty("authentication", "passed");
            // A passed check still needs a known version from the conf-os-info.vbs lines. With
            // outputs null, getWindowsVersion throws inside, catches it and returns DummyVersion,
            // which takes the unknown-version path.
            String osVersion = getWindowsVersion("DummyVersion", "WMI", outputs != null ? (Vector) outputs.get("conf-os-info.vbs") : null);
            AMLog.debug("##DISCOVERY## Authentication Passed..OsVersion is:" + osVersion);
            // An unknown version keeps the requested type only when addWindowsMonWithGivenType is
            // true. Otherwise the check fails with the OS-check message plus its follow-up text,
            // and params.os becomes DummyVersion.
            if ("DummyVersion".equals(osVersion)) {
                params.setProperty("os", os);
                toreturn.setProperty("os", os);
                boolean isForcedOsType = params.getProperty("addWindowsMonWithGivenType", "false").equals("true");
                if (!isForcedOsType) {//Unless the given type is forced, fail when the OS version is unknown
                    params.setProperty("os", osVersion);
                    toreturn.setProperty("authentication", "failed");
                    StringBuilder errorMsg = new StringBuilder();
                    errorMsg.append(FormatUtil.getString("am.webclient.discovery.host.windows.failedOnOSCheck.msg"));
                    errorMsg.append(FormatUtil.getString("am.webclient.discovery.host.windows.failedOnOSCheck.kb"));
                    toreturn.setProperty("error", errorMsg.toString());
                    toreturn.setProperty("FailureOnGettingOSVersion", "true");
                }
            } else {
                params.setProperty("os", osVersion);
                toreturn.setProperty("os", osVersion);
            }
        }
        AMLog.debug("Host Resource (exception) : Authentication check " + toreturn.getProperty("authentication") + " as " + toreturn.getProperty("error") + " for host of type" + os + " in " + host + " : " + params.getProperty("PORT"));

        return toreturn;
    }

    /**
     * Removes a host monitor with everything collected under it, and returns deleteMO's result for
     * the host and the ids gathered here. It returns false without calling deleteMO when reading
     * the host row or the child cleanup query fails.
     */
    @Override
    public boolean deleteDataCollection(int resourceid, Properties params) {
        Vector resourceList = new Vector();
        // Taken from params first, then recomputed from the stored TYPE once the row is read.
        boolean isMonitorDeleted = DBUtil.isValidMonitorType(params.getProperty("RESOURCETYPE"));
        try {
            TopoAPI tapi = null;
            ResultSet rs = null;
            PreparedStatement psQuery = null;
            String resourcename = params.getProperty("RESOURCENAME");
            String type = params.getProperty("RESOURCETYPE");
            String mode = params.getProperty("MODE");

            // The stored name, type and mode replace the values from params when the row exists.
            // The LEFT JOIN lets a host without an AM_HOSTINFO row still be read, with a null
            // mode.
            String resourcedetails = "SELECT RESOURCENAME,TYPE,MODE FROM AM_ManagedObject am LEFT JOIN AM_HOSTINFO ah on am.RESOURCEID=ah.RESOURCEID WHERE am.RESOURCEID=" + resourceid;
            try {
                tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
                rs = AMConnectionPool.executeQueryStmt(resourcedetails);
                if (rs.next()) {
                    resourcename = rs.getString("RESOURCENAME");
                    type = rs.getString("TYPE");
                    mode = rs.getString("MODE");
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                AMConnectionPool.closeStatement(rs);
            }
            isMonitorDeleted = DBUtil.isValidMonitorType(type);
            AMLog.debug("HOST:DELETE RESOURCE:	resourcename::::" + resourcename + "   type::::" + type + "  mode:" + mode);
            // In-memory state tied to this host is dropped here: the configured-host entry by
            // name, the monitor entries by id, and the disk IO, errpt and server MO caches.
            HostResourceMonitor.alreadyconfigured.remove(resourcename);

            // deleteMonitorEntries takes a set; Arrays.asList boxes the single int id into it.
            HashSet resIds = new HashSet(Arrays.asList(resourceid));
            AMProcessMOUtil.deleteMonitorEntries(resIds);

            // Print-queue status and old TCP connections are only cleared for types listed in
            // Constants.server_windows.
            if (Constants.server_windows.contains(type)) {
                HostPrintQueueUtil.removeMonitoringStatus(resourceid);
                HostTCPConnectionUtil.removeOldTCPConnection(resourceid);
            }

            HostResourceMonitor.clearDiskIODCTimeCache(resourceid);
            HostResourceMonitor.clearErrptTimeCache(resourceid);
            ServerMOUtil.clearCacheForMonitor(resourcename);

            // The CLI handler's entry is keyed as type, dash, name, for example Linux-web01. It is
            // removed only for Telnet or SSH hosts that DBUtil.isAgent does not report as agents.
            if (("telnet".equalsIgnoreCase(mode)
                    || "ssh".equalsIgnoreCase(mode))
                    && !DBUtil.isAgent(String.valueOf(resourceid))) {
                CLITelnetHandler.removeResource(type + "-" + resourcename);
            }
            // Child resources are found by name. Any row in AM_ManagedObject or
            // AM_Secondary_ManagedObject of the listed types whose RESOURCENAME contains the
            // host's name, bound as %name%, counts as a child.
            String moTypes = " TYPE IN ('Disk','Disk IO Stats','NetInterface','NetAdapter','CPU Core','ScheduledTask','HOST_CONF_PROC','HOST_CONF_NET','HOST_CONF_PRNT','HOST_CONF_PHYSICAL_VOLUME_GROUP','HOST_CONF_LOGICAL_VOLUME_GROUP','Hw_Fan','Hw_PowerSupply','Hw_Temperature','Hw_Cpu','Hw_Disk','Hw_Array','Hw_Chassis','Hw_Memorydevice','Hw_Voltage','Hw_Battery','Page Space','Firewall','GPU')";
            String childresourceids = "SELECT RESOURCEID,TYPE FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCENAME LIKE ? AND " + moTypes
                    + " UNION SELECT RESOURCEID,TYPE FROM AM_Secondary_ManagedObject WHERE AM_Secondary_ManagedObject.RESOURCENAME LIKE ? AND " + moTypes;
            long res_id_long;
            String res_id;
            String restype;
            String net_resid = null;
            String scheduledTasks_resid = null;
            String confMOResIds = null;
            String pageSpaceResIds = null;
            String tempResId = String.valueOf(resourceid);
            // resourceList starts with the host id and collects every child, process and service
            // id for deleteMO.
            resourceList.add(tempResId);
            try {
                psQuery = AMConnectionPool.getPreparedStatement(childresourceids);
                psQuery.setString(1, "%" + resourcename + "%");
                psQuery.setString(2, "%" + resourcename + "%");
                rs = psQuery.executeQuery();
                while (rs.next()) {
                    res_id_long = rs.getLong("RESOURCEID");
                    res_id = String.valueOf(res_id_long);
                    resourceList.add(res_id);
                    restype = rs.getString("TYPE");

                    // Ids are joined into one comma list per kind for the IN clauses below; for
                    // example, NetInterface ids 101 and 102 give 101,102. Children of other listed
                    // types only join resourceList.
                    if (restype.equals("NetInterface")) {
                        if (net_resid == null) {
                            net_resid = res_id;
                        } else {
                            net_resid = net_resid + "," + res_id;
                        }
                    } else if (restype.equals("ScheduledTask")) {
                        if (scheduledTasks_resid == null) {
                            scheduledTasks_resid = res_id;
                        } else {
                            scheduledTasks_resid = scheduledTasks_resid + "," + res_id;
                        }
                    } else if (restype.equals("HOST_CONF_PROC")
                            || restype.equals("HOST_CONF_NET")
                            || restype.equals("HOST_CONF_PRNT")
                            || restype.equals("Firewall")
                            || restype.equals("HOST_CONF_PHYSICAL_VOLUME_GROUP")
                            || restype.equals("HOST_CONF_LOGICAL_VOLUME_GROUP")) {
                        if (confMOResIds == null) {
                            confMOResIds = res_id;
                        } else {
                            confMOResIds = confMOResIds + "," + res_id;
                        }
                    }else if(restype.equals("Page Space")) {
                        if (pageSpaceResIds == null) {
                            pageSpaceResIds = res_id;
                        }else {
                            pageSpaceResIds = pageSpaceResIds + "," + res_id;
                        }
                    }
                }
                AMConnectionPool.closeStatement(rs);
                // Each kind's table is cleared in its own try, so one failed delete does not stop
                // the others.
                if (net_resid != null) {
                    try {
                        AMConnectionPool.executeUpdateStmt("DELETE FROM AM_NETWORKINTERFACE WHERE RESID IN (" + net_resid + ")");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (scheduledTasks_resid != null) {
                    try {
                        AMConnectionPool.executeUpdateStmt("DELETE FROM AM_SCHEDULEDTASKSMONITORDATA WHERE TASKID IN (" + scheduledTasks_resid + ")");
                        AMConnectionPool.executeUpdateStmt("DELETE FROM AM_SCHEDULED_TASK_SKIP_ALERT_CONFIG WHERE RESOURCEID IN ("+scheduledTasks_resid+")");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (confMOResIds != null) {
                    String query = null;
                    try {
                        // The host's own id goes first in the config-info delete, so host 5 with
                        // children 7,8 deletes RESOURCEID IN (5,7,8). The NLB row delete sits
                        // outside that try; a failure there returns false through the catch below.
                        confMOResIds = resourceid + "," + confMOResIds;
                        query = "DELETE FROM AM_HOST_CONFIG_INFO WHERE RESOURCEID IN (" + confMOResIds + ")";
                        AMConnectionPool.executeUpdateStmt(query);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    query = "DELETE FROM AM_HOST_NLB_CLUSTERED_NODES WHERE RESOURCEID = " + resourceid;
                    AMConnectionPool.executeUpdateStmt(query);
                }
                if(pageSpaceResIds != null) {
                    try {
                        AMConnectionPool.executeUpdateStmt("DELETE FROM AM_HOSTPGSPACEDATACOLLECTED"
                                + " WHERE "
                                + "RESOURCEID IN (" + pageSpaceResIds + ")");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // Host-level date-time and attribute-error rows are cleared whether or not
                    // children were found.
                    AMConnectionPool.executeUpdateStmt("DELETE FROM AM_HostDateTimeDataCollected WHERE RESOURCEID=" + resourceid);
                    AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ATTRIBUTE_ERROR_RESPONSE WHERE RESOURCEID = " + resourceid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AMConnectionPool.executeUpdateStmt("DELETE FROM AM_HOSTEVENTLOGSTATUS WHERE RESOURCEID=" + resourceid);
                AMConnectionPool.executeUpdateStmt("DELETE FROM AM_EVENTLOGMONITORDATA WHERE RESOURCEID=" + resourceid);

                boolean isProcess = false;
                // Process children come from AM_HOST_PROCESS_INFO by PARENTID. Their ids join
                // resourceList, and their rows are deleted only when at least one exists.
                rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID FROM AM_HOST_PROCESS_INFO WHERE PARENTID=" + resourceid);
                while (rs.next()) {
                    res_id = String.valueOf(rs.getInt(1));
                    resourceList.add(res_id);
                    isProcess = true;
                }
                AMConnectionPool.closeStatement(rs);
                if (isProcess) {
                    String query = "DELETE FROM AM_HOST_PROCESS_INFO WHERE PARENTID=" + resourceid;
                    AMConnectionPool.executeUpdateStmt(query);
                }
                // Service children mapped under the host in AM_PARENTCHILDMAPPER are only gathered
                // into resourceList; no table is cleared for them here.
                rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID FROM AM_ManagedObject,AM_PARENTCHILDMAPPER WHERE AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + " AND AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID AND TYPE='Service'");
                while (rs.next()) {
                    res_id_long = rs.getInt(1);
                    res_id = String.valueOf(res_id_long);
                    resourceList.add(res_id);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failure in any unguarded step above ends the method with false, before the
                // data collection, topology node and MO rows are removed.
                return false;
            } finally {
                AMConnectionPool.closeStatement(rs);
                AMConnectionPool.closePreparedStatement(psQuery);
            }
            try {
                // With a known name, the HOST collection is removed from the framework and the
                // topology Node is deleted. On a managed server, the matching CollectData,
                // HostDetails, ManagedObject, TopoObject and Node deletes are also recorded with
                // EnterpriseUtil, with the managed server index as owner.
                if (resourcename != null) {
                    ApplnDataCollectionHandler objhandler = ApplnDataCollectionHandler.getInstance();
                    objhandler.deleteDataCollection(resourcename, "HOST");
                    Object toGet = tapi.getByName(resourcename);
                    if (toGet instanceof Node) {
                        Node n = (Node) toGet;
                        try {
                            tapi.deleteObject(n, false, false);
                            if (EnterpriseUtil.isManagedServer()) {
                                int ownerName = EnterpriseUtil.getManagedServerIndex();
                                EnterpriseUtil.addUpdateQueryToFile("DELETE FROM CollectData WHERE (( RESOURCENAME = ? ) and ( " + "COMPONENTNAME = 'HOST' ))",
                                        new String[]{resourcename}, new String[]{"string"});
                                EnterpriseUtil.addUpdateQueryToFile("DELETE FROM HostDetails WHERE (( RESOURCENAME = ? ) and ( " + "COMPONENTNAME = 'HOST' ))",
                                        new String[]{resourcename}, new String[]{"string"});
                                // add the delete query for Managed Object, Topo Object and Node
                                EnterpriseUtil.addUpdateQueryToFile("DELETE FROM ManagedObject  WHERE (NAME= ? AND OWNERNAME = ? )",
                                        new String[]{resourcename, String.valueOf(ownerName)}, new String[]{"string", "int"});
                                EnterpriseUtil.addUpdateQueryToFile("DELETE FROM TopoObject  WHERE (NAME= ? AND OWNERNAME = ? )",
                                        new String[]{resourcename, String.valueOf(ownerName)}, new String[]{"string", "int"});
                                EnterpriseUtil.addUpdateQueryToFile("DELETE FROM Node  WHERE (NAME= ? AND OWNERNAME = ? )",
                                        new String[]{resourcename, String.valueOf(ownerName)}, new String[]{"string", "int"});
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failure here still deletes the MO rows but skips
                // PasswordManagerUtil.deleteResource.
                return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid), resourceList, true, isMonitorDeleted);
            }
            PasswordManagerUtil.deleteResource(resourceid); // No I18N
        } catch (Exception ex) {
            // Any other failure is printed, and the method still falls through to deleteMO.
            ex.printStackTrace();
        }
        return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid), resourceList, true, isMonitorDeleted);
    }

    /**
     * Maps the monitoring output to a supported Windows version.
     *
     * @param selectedOS ----> the value returned when no supported version is found
     * @param modeOfMonitoring ----> SNMP/WMI
     * @param output -----> Vector containing the monitoring output.
     * @return version of windows
     *
     */
    public String getWindowsVersion(String selectedOS, String modeOfMonitoring, Vector output) {
        String osVersion = null;
        try {
            AMLog.debug("ScheduleHostDataCollection.getWindowsVersion():selectedOS::::" + selectedOS);
            // WMI takes the first line starting with CONF_OS_NAME and keeps the text after its
            // first colon, trimmed and lower-cased. No such line, or an empty value, returns
            // selectedOS at once.
            if (modeOfMonitoring.equalsIgnoreCase("WMI")) {
                String tempVar = null;
                String line;
                for (int i = 0; i < output.size(); i++) {
                    line = (String) output.get(i);
                    if (line.startsWith("CONF_OS_NAME")) {
                        tempVar = line.substring(line.indexOf(":") + 1);
                        tempVar = tempVar.trim().toLowerCase();
                        break;
                    }
                }
                if (tempVar == null || tempVar.length() == 0) {
                    return selectedOS;
                }
                // Patterns are tried in this order and the first match wins. (.*) allows any text
                // between windows and the number, ignoring case. For example, microsoft windows
                // server 2019 standard fails every earlier pattern and maps to Windows 2019, and
                // microsoft windows 10 pro maps to Windows 10.
                if (Pattern.compile("Windows(.*)2000", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 2000";
                } else if (Pattern.compile("Windows(.*)2003", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 2003";
                } else if (Pattern.compile("Windows(.*)XP", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows XP";
                } else if (Pattern.compile("Windows(.*)Vista", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows Vista";
                } else if (Pattern.compile("Windows(.*)7", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 7";
                } else if (Pattern.compile("Windows(.*)2008", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 2008";
                } // Patterns for Windows 2012 & Windows 8 
                else if (Pattern.compile("Windows(.*)8", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 8";
                }else if (Pattern.compile("Windows(.*)10", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 10";
                } else if (Pattern.compile("Windows(.*)2012", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 2012";
                } else if (Pattern.compile("Windows(.*)2016", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 2016";
                } // Patterns for Windows 2019 & Windows 11
                else if (Pattern.compile("Windows(.*)2019", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 2019";
                } else if (Pattern.compile("Windows(.*)11", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 11";
                } // Patterns for Windows 2022 & Windows 2025
                else if (Pattern.compile("Windows(.*)2022", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 2022";
                } else if (Pattern.compile("Windows(.*)2025", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 2025";
                } else if (Pattern.compile("Windows(.*)NT", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows NT";
                }
            } else if (modeOfMonitoring.equalsIgnoreCase("SNMP")) {
                // For SNMP, sysOID and sysDescr each drop the text up to their first colon and are
                // trimmed before HostSnmpDataCollector maps them. A Vector with fewer than two
                // entries throws here, is caught, and yields selectedOS.
                String sysOID = (String) output.get(0);
                String sysDescr = (String) output.get(1);
                sysOID = sysOID.substring(sysOID.indexOf(":") + 1);
                sysOID = sysOID.trim();
                sysDescr = sysDescr.substring(sysDescr.indexOf(":") + 1);
                sysDescr = sysDescr.trim();
				osVersion = HostSnmpDataCollector.getWindowsVersion(sysOID, sysDescr);
            }
        } catch (Exception ex) {
            // Any exception, including one from a null output, leaves osVersion null and so
            // returns selectedOS.
            ex.printStackTrace();
        }
        AMLog.debug("ScheduleHostDataCollection.getWindowsVersion():osVersion::::" + osVersion);
        if (osVersion == null) {
            return selectedOS;
        } else {
            // A found version is returned only when Constants.serverTypes contains it; otherwise
            // the caller's selectedOS comes back. Callers therefore get either a supported type
            // name or their own sentinel.
            if (Constants.serverTypes.indexOf(osVersion) != -1) {
                return osVersion;
            } else {
                return selectedOS;
            }

        }
    }
}
