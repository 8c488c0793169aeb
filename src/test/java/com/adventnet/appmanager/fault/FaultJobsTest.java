package com.adventnet.appmanager.fault;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.server.discovery.BulkDiscoveryJob;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.AMPredefinedThresholdConfiguration;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.UrlMonitor;
import com.adventnet.appmanager.server.framework.traps.TrapReceiver;
import com.adventnet.appmanager.server.framework.traps.TrapReceiverUtil;
import com.adventnet.appmanager.server.startup.AMDefaultBACreator;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.SmtpEMailer;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.FrameworkAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.snmp.beans.SnmpTrapReceiver;
import com.adventnet.tools.prevalent.Wield;
import com.me.apm.actions.program.dao.ProgramActionDAO;
import com.me.apm.actions.program.model.ProgramActionDTO;
import com.me.apm.actions.program.model.ProgramActionRequestParams;
import com.me.helpdesk.exception.HelpDeskException;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import jdbc.CreateSchema;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;

/**
 * The fault jobs on monitors of a type of the test's own (response time, availability, health), in the home with the
 * pools only: thresholds raise alarms whose texts carry the monitor, value and threshold, health follows them and
 * availability, actions run once per change and are recorded, trap listeners raise alarms and run their action, and a
 * maintenance window suppresses its monitor. The event manager queues the events, and the test hands them to the
 * store's handler (AMEventRelationHandler) as its queue does, before it reads alarms or actions. A value with neither a
 * threshold nor an anomaly model is left alone.
 */
class FaultJobsTest
{
    private static final long ID = 330000000L + System.currentTimeMillis() % 1000000L * 10;
    private static final int RT = 9000000 + (int) (ID % 1000000L), AVA = RT + 1, HEALTH = RT + 2;
    private static final long A = ID, B = ID + 1, C = ID + 2, D = ID + 9;
    private static Path out;
    private static Scheduler own;
    private static AMEventRelationHandler store;
    private static final List<Event> queued = java.util.Collections.synchronizedList(new ArrayList<>());
    private static int eventId = (int) (ID % 100000000L);

    @BeforeAll
    static void homeAndMonitors() throws Exception
    {
        String home = new File(".").getCanonicalPath();
        CreateSchema schema = new CreateSchema();
        schema.init(new String[] { "NMS_HOME", home });
        schema.closeAllConnections();
        DBParamsParser params = DBParamsParser.getInstance(new File(home, "conf" + File.separator + "database_params.conf"));
        NmsUtil.relapi = new RelationalAPI(params.getURL(), params.getUserName(), params.getPassword(), params.getDriverName(), true);
        NmsUtil.relapi.getConnectionPool().createConnection(params.getNumberOfTransactionalConnections(), params.getNumberOfNonTransactionalConnections());
        AMConnectionPool.getInstance();
        // behind the licence check: the test's own call gives the licence stand-in its monitor count (past it every
        // monitor is unmanaged, and health drops the attributes of unmanaged monitors)
        field(Wield.class, "bare").set(Wield.getInstance(), true);
        ((Properties) field(FreeEditionDetails.class, "amsProps").get(FreeEditionDetails.getFreeEditionDetails())).setProperty("NumberOfMonitors", "-1");
        PureUtils.rootDir = home + File.separator;
        FrameworkAPI.initializeResourceBundle();
        System.setProperty("webserver.port", AMAutomaticPortChanger.getwebserverport()); // as the start sets them
        System.setProperty("ssl.port", AMAutomaticPortChanger.getsslport());
        own = NmsUtil.scheduler == null ? Scheduler.createScheduler("FaultJobsTest") : null; // the event log's, as NmsUtil.initializeScheduler makes it
        if (own != null) { own.start(); NmsUtil.scheduler = own; }
        store = new AMEventRelationHandler();
        new EventMgr() { public void addEvent(Event e) { queued.add(e); } };

        String type = "FT" + ID;
        update("insert into AM_ATTRIBUTES values (?,?,'ResponseTime',0,'Response Time','ms'), (?,?,'Availability',1,'Availability',''), (?,?,'Health',2,'Health','')", RT, type, AVA, type, HEALTH, type);
        // what the seeds hold
        update("insert into AM_ATTRIBUTES select 3200,'Trap','Trap',0,'Trap','' where not exists (select 1 from AM_ATTRIBUTES where ATTRIBUTEID=3200)");
        update("insert into AM_ATTRIBUTES select 721,'Error','Error',0,'Error','' where not exists (select 1 from AM_ATTRIBUTES where ATTRIBUTEID=721)");
        update("insert into AM_GLOBALCONFIG select 'rcaLimitValue','1000' where not exists (select 1 from AM_GLOBALCONFIG where NAME='rcaLimitValue')");
        update("insert into AM_ATTRIBUTES select 17,'HAI','Availability',1,'Availability','' where not exists (select 1 from AM_ATTRIBUTES where ATTRIBUTEID=17)");
        update("insert into AM_ATTRIBUTES select 18,'HAI','Health',2,'Health','' where not exists (select 1 from AM_ATTRIBUTES where ATTRIBUTEID=18)");
        update("insert into AM_MONITORGROUP_TYPES select 1,'am.webclient.monitorgroupdetails.subgroup.text','HAI' where not exists (select 1 from AM_MONITORGROUP_TYPES where TYPEID=1)");
        update("insert into AM_ATTRIBUTES select 408,'UrlMonitor','Availability',1,'Availability','' where not exists (select 1 from AM_ATTRIBUTES where ATTRIBUTEID=408)");
        update("insert into AM_ATTRIBUTES select 409,'UrlMonitor','Health',2,'Health','' where not exists (select 1 from AM_ATTRIBUTES where ATTRIBUTEID=409)");
        update("insert into AM_ATTRIBUTESDEPENDENCY select 409,408 where not exists (select 1 from AM_ATTRIBUTESDEPENDENCY where PARENTID=409 and CHILDID=408)");
        update("insert into AM_THRESHOLDCONFIG (ID, NAME, TYPE, CRITICALTHRESHOLDCONDITION, CRITICALTHRESHOLDVALUE, CRITICALTHRESHOLDMESSAGE, WARNINGTHRESHOLDCONDITION, WARNINGTHRESHOLDVALUE, WARNINGTHRESHOLDMESSAGE, INFOTHRESHOLDCONDITION, INFOTHRESHOLDVALUE, INFOTHRESHOLDMESSAGE) values (?,'rt100',1,'GT',100,'slow','GT',50,'',  'LE',50,'')", ID);
        // D, the highest of the test's own monitor ids, now (as the actions below): what the program adds takes the ids after the highest
        for (long m : new long[] { A, B, C, D })
        {
            update("insert into AM_ManagedObject (RESOURCEID, RESOURCENAME, TYPE, DISPLAYNAME, CREATIONTIME) values (?,?,?,?,0)", m, "web" + m, type, "web" + m);
            update("insert into AM_RCAMAPPER values (?,?,?,?,-1), (?,?,?,?,-1)", m, HEALTH, m, AVA, m, HEALTH, m, RT);
            update("insert into AM_RCARULESMAPPER values (?,?,1)", m, HEALTH);
            update("insert into AM_ATTRIBUTETHRESHOLDMAPPER values (?,?,?)", m, RT, ID);
            AMCacheHandler.setThresholdconfiguration(m + "_" + RT);
        }
        AMCacheHandler.cacheThresholdProfiles();
        // a program action, as the action page saves it, that writes its arguments to a file (and the mail, ticket and v1 trap actions of the tests below)
        Path dir = Files.createTempDirectory("faultaction");
        out = dir.resolve("ran.txt");
        Files.writeString(dir.resolve("act.sh"), "#!/bin/sh\necho \"$*\" >> " + out + "\n");
        dir.resolve("act.sh").toFile().setExecutable(true);
        update("insert into AM_ACTIONPROFILE values (?,1,'act',3), (?,1,'mail',1), (?,1,'ticket',6), (?,1,'v1trap',11)", ID, ID + 1, ID + 2, ID + 3);
        update("insert into AM_SERVERCMDACTION (ID,ABORTAFTER,APPENDERROR,APPENDOUT,COMMAND,DIRTOEXECUTE,TYPE,APPROVED) values (?,10,0,0,'./act.sh $MONITORNAME $SEVERITY',?,0,1)", ID, dir.toString());
        update("insert into AM_EXECUTE_ACTION_STATUS (ID,SUCCESS_EMAIL_ACTION_ID,ERROR_EMAIL_ACTION_ID,RESPONSETYPE) values (?,0,0,0)", ID);
        update("insert into AM_ATTRIBUTEACTIONMAPPER values (?,?,1,?), (?,?,5,?)", C, RT, ID, C, RT, ID);
    }

    @AfterAll
    static void noEventManager()
    {
        EventMgr.emgr = null;
        if (own != null) { own.stopThis(); NmsUtil.scheduler = null; }
    }

    @Test
    void aMonitorCrossingANumericThresholdRaisesWarningAndCriticalAlarmsAndClears() throws Exception
    {
        AMThresholdApplier applier = new AMThresholdApplier();
        assertEquals(4, applier.applyThreshold(A, RT, 70L, System.currentTimeMillis()));
        assertEquals(1, applier.applyThreshold(A, RT, 150L, System.currentTimeMillis()));
        assertEquals("Response Time of web" + A + " is critical. <br>" + FaultUtil.eventTextSplitterString + "150 ms > 100 ms" + FaultUtil.eventTextSplitterEnd
                + ". Threshold profile rt100: critical > 100.0, warning > 50.0, clear <= 50.0. slow", alert(A + "_" + RT)[1]);
        assertEquals(5, applier.applyThreshold(A, RT, 20L, System.currentTimeMillis()));
        assertEquals("5", alert(A + "_" + RT)[0]);
    }

    @Test
    void aValueWithNeitherAThresholdNorAnAnomalyModelIsLeftWithoutATrace() throws Exception
    {
        // the seeded trap attribute (3200) of a monitor: no threshold, no model
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try
        {
            assertEquals(-1, new AMThresholdApplier().applyThreshold(B, 3200, 70L, System.currentTimeMillis()));
        }
        finally
        {
            System.setErr(err);
        }
        assertFalse(printed.toString().contains("MODEL_DOES_NOT_EXISTS"), printed.toString());
    }

    @Test
    void healthFollowsThresholdsAndAvailability() throws Exception
    {
        AMThresholdApplier applier = new AMThresholdApplier();
        AMRCAnalyser rca = new AMRCAnalyser();
        applier.applyThreshold(B, RT, 150L, System.currentTimeMillis());
        // the analysis runs while the response time's event still waits in the queue
        assertEquals(1, rca.applyRCA(B, HEALTH, System.currentTimeMillis()));
        assertEquals("Health of web" + B + " is critical. <br>1. Response Time 150 ms > 100 ms (threshold).<br>", alert(B + "_" + HEALTH)[1]);
        applier.applyThreshold(B, RT, 20L, System.currentTimeMillis());
        assertEquals(5, rca.applyRCA(B, HEALTH, System.currentTimeMillis()));
        // a type present at the start: its availability down makes its health critical
        assertEquals(1, applier.applyThreshold(B, AVA, 0L, System.currentTimeMillis()));
        assertEquals(1, rca.applyRCA(B, HEALTH, System.currentTimeMillis()));
        assertTrue(alert(B + "_" + HEALTH)[1].endsWith("web" + B + " is down."), alert(B + "_" + HEALTH)[1]);
    }

    @Test
    void actionsRunOncePerChangeAndAreRecorded() throws Exception
    {
        AMThresholdApplier applier = new AMThresholdApplier();
        for (long value : new long[] { 30, 150, 160, 170, 20 })
        {
            applier.applyThreshold(C, RT, value, System.currentTimeMillis());
        }
        assertEquals(List.of("web" + C + " Critical", "web" + C + " Clear"), ran(2));
        assertEquals("2", query("select count(*) from AM_EXECPROGRAM_ACTION_EXECUTION where ACTIONID=? and STATUS=true and PROGRAM like ?", ID, "%web" + C + "%").get(0)[0]);
    }

    @Test
    void aMonitorDownWhileTheMonitorItDependsOnIsDownRaisesNoAlarm() throws Exception
    {
        // in this server's range of resource ids (EnterpriseUtil), else they are another managed server's
        long parent = Long.parseLong(EnterpriseUtil.getDistributedStartResourceId()) + 9000000 + ID % 100000 * 10, child = parent + 1;
        for (long m : new long[] { parent, child })
        {
            update("insert into AM_ManagedObject (RESOURCEID, RESOURCENAME, TYPE, DISPLAYNAME, CREATIONTIME) values (?,?,?,?,0)", m, "web" + m, "FT" + ID, "web" + m);
        }
        AMThresholdApplier applier = new AMThresholdApplier();
        assertEquals(1, applier.applyThreshold(parent, AVA, 0L, System.currentTimeMillis()));
        assertEquals("1", alert(parent + "_" + AVA)[0]);
        Properties dependency = new Properties(); // as the dependencies page saves it, its alarms suppressed
        dependency.putAll(java.util.Map.of("CHILDID", String.valueOf(child), "PARENT_AVAILABILITYID", String.valueOf(AVA), "SUPPRESS_ALERTS", "1"));
        DependentDeviceUtil.getInstance().performDependentMonitorDBOperations(String.valueOf(child), new java.util.Hashtable<>(java.util.Map.of(String.valueOf(parent), dependency)), null, null);
        // the child's first event: its alarm is suppressed while its parent is down
        assertEquals(5, applier.applyThreshold(child, AVA, 0L, System.currentTimeMillis()));
    }

    @Test
    void twoDependenciesDeletedAtOnceLeaveTheDatabase() throws Exception
    {
        long p1 = Long.parseLong(EnterpriseUtil.getDistributedStartResourceId()) + 9000000 + ID % 100000 * 10 + 5, p2 = p1 + 1, child = p1 + 2;
        java.util.Hashtable<String, Properties> add = new java.util.Hashtable<>();
        for (long m : new long[] { p1, p2, child })
        {
            update("insert into AM_ManagedObject (RESOURCEID, RESOURCENAME, TYPE, DISPLAYNAME, CREATIONTIME) values (?,?,?,?,0)", m, "web" + m, "FT" + ID, "web" + m);
            Properties dependency = new Properties();
            dependency.putAll(java.util.Map.of("CHILDID", String.valueOf(child), "PARENT_AVAILABILITYID", String.valueOf(AVA), "SUPPRESS_ALERTS", "1"));
            if (m != child) add.put(String.valueOf(m), dependency);
        }
        DependentDeviceUtil.getInstance().performDependentMonitorDBOperations(String.valueOf(child), add, null, null);
        assertEquals("2", query("select count(*) from AM_DEPENDENTMONITOR where CHILDID=?", child).get(0)[0]);
        DependentDeviceUtil.getInstance().performDependentMonitorDBOperations(String.valueOf(child), null, null, new ArrayList<>(List.of(String.valueOf(p1), String.valueOf(p2))));
        assertEquals("0", query("select count(*) from AM_DEPENDENTMONITOR where CHILDID=?", child).get(0)[0]);
    }

    @Test
    void aMonitorAddedGetsTheActionsPredefinedForItsType() throws Exception
    {
        long f = ID + 7;
        update("insert into AM_ManagedResourceType (RESOURCETYPEID, RESOURCETYPE, RESOURCEGROUP) values (?,?,'APP')", RT, "FT" + ID);
        update("insert into AM_ManagedObject (RESOURCEID, RESOURCENAME, TYPE, DISPLAYNAME, CREATIONTIME) values (?,?,?,?,0)", f, "web" + f, "FT" + ID, "web" + f);
        update("insert into AM_PredefinedAction (ACTIONID, ATTRIBUTEID, ID, TEMPLATEID, RESOURCETYPE, SEVERITY) values (?,?,0,0,?,1)", ID, RT, "FT" + ID);
        FaultUtil.loadErrorIds(); // as the start loads them
        AMPredefinedThresholdConfiguration.updateThreshold(f); // as the add of a monitor runs it
        assertEquals(String.valueOf(ID), query("select ACTIONID from AM_ATTRIBUTEACTIONMAPPER where ID=? and ATTRIBUTE=? and SEVERITY=1", f, RT).get(0)[0]);
    }

    @Test
    void theMonitorGroupTheStartCreatesFollowsItsMembersAvailabilityAndHealth() throws Exception
    {
        long m = ID + 8;
        update("insert into AM_ManagedObject (RESOURCEID, RESOURCENAME, TYPE, DISPLAYNAME, CREATIONTIME) values (?,?,?,?,0)", m, "web" + m, "FT" + ID, "web" + m);
        update("insert into AM_RCAMAPPER values (?,?,?,?,-1)", m, HEALTH, m, AVA);
        int group = AMDefaultBACreator.createBA(); // with its default rules, as the start makes it
        AMDefaultBACreator.insertParentChild(String.valueOf(group), String.valueOf(m));
        AMThresholdApplier applier = new AMThresholdApplier();
        applier.applyThreshold(m, AVA, 1L, System.currentTimeMillis());
        assertEquals("5", alert(group + "_17")[0]);
        applier.applyThreshold(m, AVA, 0L, System.currentTimeMillis());
        assertEquals("1", alert(group + "_17")[0]);
        assertTrue(alert(group + "_17")[1].startsWith(query("select DISPLAYNAME from AM_ManagedObject where RESOURCEID=?", group).get(0)[0] + " is down."), alert(group + "_17")[1]); // the group's name
        assertEquals(1, new AMRCAnalyser().applyRCA(m, HEALTH, System.currentTimeMillis()));
        assertEquals("1", alert(group + "_18")[0]);
    }

    @Test
    void twoEventsOfOneAlarmInOneBatchRunItsActionsOnce() throws Exception
    {
        int group = AMDefaultBACreator.createBA();
        update("insert into AM_ATTRIBUTEACTIONMAPPER values (?,17,1,?)", group, ID);
        storeQueuedEvents();
        for (int i = 0; i < 2; i++)
        {
            Event event = new Event(); // the group's availability down, twice, as AMRCAnalyser raises it
            Properties p = new Properties();
            p.putAll(java.util.Map.of("source", String.valueOf(group), "category", "17", "entity", group + "_17", "severity", "1", "text", "down " + i));
            event.setProperties(p);
            FaultUtil.addEvent(event, -1, null, false, false);
        }
        synchronized (queued)
        {
            queued.forEach(e -> e.setId(eventId++));
            store.triggerEventActions(new java.util.Vector<>(queued)); // one run of the event manager: its queue as one batch
            queued.clear();
        }
        assertEquals(List.of(query("select DISPLAYNAME from AM_ManagedObject where RESOURCEID=?", group).get(0)[0] + " Down"), ran(1));
    }

    @Test
    void aTrapListenerTurnsV1AndV2cTrapsIntoAlarmsAndRunsItsAction() throws Exception
    {
        long v1 = ID + 3, v2 = ID + 4;
        for (long t : new long[] { v1, v2 })
        {
            update("insert into AM_ManagedObject (RESOURCEID, RESOURCENAME, TYPE, DISPLAYNAME, CREATIONTIME) values (?,?,'Trap',?,0)", t, "trap" + t, "trap" + t);
            update("insert into AM_ATTRIBUTEACTIONMAPPER values (?,3200,1,?)", t, ID);
        }
        String enterprise = ".1.3.6.1.4.1." + ID;
        TrapReceiverUtil.insertToTrapListenerConfig(v1, "trap" + v1, 1, 0, 1, "-1", "", 0, 0, null, null);
        TrapReceiverUtil.insertVersionSpecificTrapConfig(v1, "v1", 6, "17,18", enterprise, null);
        TrapReceiverUtil.insertToTrapListenerConfig(v2, "trap" + v2, 1, 1, 1, "-1", "", 0, 0, null, null);
        TrapReceiverUtil.insertVersionSpecificTrapConfig(v2, "v2c", 0, null, enterprise + ".0.9", null);
        int port;
        try (DatagramSocket free = new DatagramSocket(0)) { port = free.getLocalPort(); }
        SnmpTrapReceiver receiver = new SnmpTrapReceiver(); // as AMServerFramework.trapReceiver starts it
        receiver.setPort(port);
        receiver.setTrapAuthEnable(false);
        receiver.addTrapListener(new TrapReceiver());
        Snmp sender = new Snmp(new org.snmp4j.transport.DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0")));
        try
        {
            PDUv1 trap1 = new PDUv1();
            trap1.setEnterprise(new OID(enterprise));
            trap1.setAgentAddress(new IpAddress("127.0.0.1"));
            trap1.setGenericTrap(6);
            trap1.setSpecificTrap(17);
            trap1.add(new VariableBinding(new OID(enterprise + ".1"), new OctetString("disk full")));
            sender.send(trap1, target(port, SnmpConstants.version1));
            PDU trap2 = new PDU();
            trap2.setType(PDU.TRAP);
            trap2.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(42)));
            trap2.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID(enterprise + ".0.9")));
            trap2.add(new VariableBinding(new OID(enterprise + ".2"), new OctetString("link down")));
            sender.send(trap2, target(port, SnmpConstants.version2c));
            for (int i = 0; i < 100 && queued.size() < 2; i++)
            {
                Thread.sleep(100);
            }
            assertEquals("1", alert(v1 + "_3200")[0]);
            assertTrue(alert(v1 + "_3200")[1].startsWith("Trap from 127.0.0.1"), alert(v1 + "_3200")[1]);
            assertTrue(alert(v2 + "_3200")[1].contains("link down"), alert(v2 + "_3200")[1]);
            List<String> ran = new ArrayList<>(ran(2));
            java.util.Collections.sort(ran);
            assertEquals(List.of("trap" + v1 + " Critical", "trap" + v2 + " Critical"), ran);
        }
        finally
        {
            sender.close();
            receiver.releaseResources();
        }
    }

    @Test
    void aMaintenanceWindowSuppressesOneMonitorsAlarmsAndNotTheOthers() throws Exception
    {
        long d = ID + 5, e = ID + 6, now = System.currentTimeMillis();
        for (long m : new long[] { d, e })
        {
            update("insert into AM_ManagedObject (RESOURCEID, RESOURCENAME, TYPE, DISPLAYNAME, CREATIONTIME) values (?,?,?,?,0)", m, "web" + m, "FT" + ID, "web" + m);
            update("insert into AM_ATTRIBUTETHRESHOLDMAPPER values (?,?,?)", m, RT, ID);
            AMCacheHandler.setThresholdconfiguration(m + "_" + RT);
        }
        // a custom window on d that keeps its monitoring, as the downtime page saves it
        update("insert into AM_MAINTENANCECONFIG (TASKID,TASKNAME,TASKDESCRIPTION,STATUS,TYPE,TIMEZONE,DATACOLLECTION) values (?,'window','',1,3,?,1)", ID, TimeZone.getDefault().getID());
        update("insert into AM_CUSTOMMAINTENANCE values (?,?,?)", ID, new Timestamp(now - 60000), new Timestamp(now + 600000));
        update("insert into AM_TASKIDRESOURCEIDMAPPER values (?,?)", ID, d);
        DataCollectionControllerUtil.updateMaintenanceTable();
        AMThresholdApplier applier = new AMThresholdApplier();
        for (long m : new long[] { d, e })
        {
            assertFalse(DataCollectionControllerUtil.underMaintenance(String.valueOf(m), RT, now), String.valueOf(m)); // a poll's check: d is polled on
        }
        assertEquals(-1, applier.applyThreshold(d, RT, 150L, now));
        assertEquals(1, applier.applyThreshold(e, RT, 150L, now));
        assertTrue(query("select SEVERITY from Alert where ENTITY=?", d + "_" + RT).isEmpty());
    }

    @Test
    void urlMonitorsTheBulkImportAddsWithANewGroupNameJoinThatGroupWhichFollowsThemAndSendTheirV1Traps() throws Exception
    {
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", exchange -> { exchange.sendResponseHeaders(404, -1); exchange.close(); });
        web.start();
        org.snmp4j.transport.DefaultUdpTransportMapping udp = new org.snmp4j.transport.DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0"));
        Snmp sink = new Snmp(udp); // the trap action's receiver
        List<PDU> traps = java.util.Collections.synchronizedList(new ArrayList<>());
        sink.addCommandResponder(new org.snmp4j.CommandResponder() { public <T extends org.snmp4j.smi.Address> void processPdu(org.snmp4j.CommandResponderEvent<T> e) { traps.add(e.getPDU()); } });
        sink.listen();
        try
        {
            String address = "http://127.0.0.1:" + web.getAddress().getPort() + "/" + ID, group = "bulk" + ID;
            HashMap<String, Object> row = new HashMap<>(); // a row of the bulk import, as its page hands it on
            String[] kv = { "monitortype", "UrlMonitor", "displayname", "", "URLAddress", address, "Checkforcontent", "", "Error_If_Match", "", "Timeout", "10", "username", "", "password", "",
                    "pollinterval", "300", "method", "G", "wsbfrequestparams", "", "logfile", "conf/bulkdiscovery/faulttest.log", "credentialID", "-1", "userNameForAudit", "admin", "monitorgroup", group };
            for (int i = 0; i < kv.length; i += 2)
            {
                row.put(kv[i], kv[i + 1]);
            }
            row.put("isCaseSensitive", Boolean.FALSE);
            row.put("isRegex", Boolean.FALSE);
            BulkDiscoveryJob job = new BulkDiscoveryJob();
            job.additionalProps = row;
            job.dcprop = new Properties();
            job.run();
            long url = Long.parseLong((String) query("select RESOURCEID from AM_ManagedObject where RESOURCENAME=?", address).get(0)[0]);
            long haid = Long.parseLong((String) query("select RESOURCEID from AM_ManagedObject where TYPE='HAI' and DISPLAYNAME=?", group).get(0)[0]);
            assertEquals(String.valueOf(url), query("select CHILDID from AM_PARENTCHILDMAPPER where PARENTID=?", haid).get(0)[0]);
            update("insert into AM_V1_TRAPACTION values (?,'127.0.0.1',?," + com.adventnet.appmanager.db.DBQueryUtil.encode("?") + ",'',6,1,'.1.3.6.1.4.1.2162','','.1.3.6.1.4.1.2162.1.1.2.1',0)", ID + 3, udp.getListenAddress().getPort(), "public");
            update("insert into AM_ATTRIBUTEACTIONMAPPER values (?,408,1,?)", url, ID + 3); // a v1 trap action on its availability
            com.adventnet.appmanager.server.framework.AMServerFramework.serverStartupTime = System.currentTimeMillis(); // as the start sets it: the trap's uptime
            UrlMonitor.getUrlMonitor((int) url).run(); // its poll: the page is missing
            assertEquals("1", alert(url + "_408")[0]);
            assertEquals("1", alert(haid + "_17")[0]);
            assertEquals("1", alert(haid + "_18")[0]);
            for (int i = 0; i < 50 && traps.isEmpty(); i++, Thread.sleep(200)) { }
            Thread.sleep(500); // no more than one
            assertEquals(1, traps.size());
            assertEquals("0.0.0.0", ((PDUv1) traps.get(0)).getAgentAddress().toString()); // its agent, the URL, names no host
        }
        finally
        {
            web.stop(0);
            sink.close();
        }
    }

    @Test
    void anEmailActionSendsOneMailPerChangeHoldingItsOwnMessage() throws Exception
    {
        Path box = Files.createTempDirectory("faultmail").resolve("box"); // the sink's maildir, which it makes
        int port;
        try (ServerSocket free = new ServerSocket(0)) { port = free.getLocalPort(); }
        Process smtp = new ProcessBuilder("/usr/bin/python3", "-m", "aiosmtpd", "-n", "-l", "127.0.0.1:" + port, "-c", "aiosmtpd.handlers.Mailbox", box.toString()).redirectErrorStream(true).start();
        try
        {
            Properties server = new Properties(); // as the mail server page saves it
            server.setProperty("smtpServer", "127.0.0.1");
            server.setProperty("smtpPort", String.valueOf(port));
            SmtpEMailer.updateSmtpProperties(server, 1, !SmtpEMailer.isSMTPConfigured(1));
            update("insert into AM_EMAILACTION (ID,FROMADDRESS,TOADDRESS,SUBJECT,MESSAGE,MAILFORMAT,APPENDMESSAGE) values (?,'apm@localhost','ops@localhost','Alarm',?,0,1)", ID + 1, "Call ops " + ID);
            update("insert into AM_ATTRIBUTEACTIONMAPPER values (?,?,1,?), (?,?,5,?)", D, RT, ID + 1, D, RT, ID + 1);
            for (int i = 0; i < 100; i++, Thread.sleep(100))
                try (Socket s = new Socket("127.0.0.1", port)) { break; } catch (Exception e) { }
            AMThresholdApplier applier = new AMThresholdApplier();
            for (long value : new long[] { 150, 160, 20 })
            {
                applier.applyThreshold(D, RT, value, System.currentTimeMillis());
            }
            storeQueuedEvents();
            File[] mails = new File[0];
            for (int i = 0; i < 100 && mails.length < 2; i++, Thread.sleep(200))
            {
                mails = box.resolve("new").toFile().listFiles() == null ? mails : box.resolve("new").toFile().listFiles();
            }
            Thread.sleep(1000); // no more than one a change
            mails = box.resolve("new").toFile().listFiles();
            assertEquals(2, mails.length);
            for (File mail : mails)
            {
                assertTrue(Files.readString(mail.toPath()).contains("Call ops " + ID), Files.readString(mail.toPath()));
            }
        }
        finally
        {
            smtp.destroy();
        }
    }

    @Test
    void aTicketActionOnAMonitorsHealthReachesTheHelpDeskWithoutAnError() throws Exception
    {
        long m = Long.parseLong(EnterpriseUtil.getDistributedStartResourceId()) + 9000000 + ID % 100000 * 10 + 2;
        update("insert into AM_ManagedObject (RESOURCEID, RESOURCENAME, TYPE, DISPLAYNAME, CREATIONTIME) values (?,?,?,?,0)", m, "web" + m, "FT" + ID, "web" + m);
        update("insert into AM_RCAMAPPER values (?,?,?,?,-1)", m, HEALTH, m, AVA);
        update("insert into AM_SDESK_TICKET_DETAILS (ID,CATEGORY,PRIORITY) values (?,'Network','High')", ID + 2);
        update("insert into AM_ATTRIBUTEACTIONMAPPER values (?,?,1,?)", m, HEALTH, ID + 2);
        List<LogRecord> logged = java.util.Collections.synchronizedList(new ArrayList<>());
        Logger cmdb = Logger.getLogger("CMDB"); // the ticket action's log
        Handler handler = new Handler()
        {
            public void publish(LogRecord r) { if (r.getThrown() != null) logged.add(r); }
            public void flush() { }
            public void close() { }
        };
        cmdb.addHandler(handler);
        try
        {
            new AMThresholdApplier().applyThreshold(m, AVA, 0L, System.currentTimeMillis());
            assertEquals(1, new AMRCAnalyser().applyRCA(m, HEALTH, System.currentTimeMillis()));
            storeQueuedEvents();
            for (int i = 0; i < 100 && logged.isEmpty(); i++)
            {
                Thread.sleep(200);
            }
            Thread.sleep(500);
            assertEquals(List.of(HelpDeskException.class), logged.stream().map(r -> r.getThrown().getClass()).toList()); // the stand-in's refusal, and nothing before it
        }
        finally
        {
            cmdb.removeHandler(handler);
        }
    }

    @Test
    void aProgramActionOnTwoChosenHostsIsListedWithBothHosts() throws Exception
    {
        long act = ID + 5;
        update("insert into AM_ACTIONPROFILE values (?,1,'twohosts',3)", act);
        update("insert into AM_SERVERCMDACTION (ID,ABORTAFTER,APPENDERROR,APPENDOUT,COMMAND,DIRTOEXECUTE,TYPE,APPROVED) values (?,10,0,0,'./act.sh','/tmp',2,1)", act);
        update("insert into AM_EXECUTE_ACTION_STATUS (ID,SUCCESS_EMAIL_ACTION_ID,ERROR_EMAIL_ACTION_ID,RESPONSETYPE) values (?,0,0,0)", act);
        ProgramActionDAO dao = new ProgramActionDAO();
        dao.addProgramActionHostMapping(act, List.of(A, B)); // as the action page saves the chosen hosts
        List<ProgramActionDTO> listed = dao.getProgramActionDetails(List.of(act));
        assertEquals(1, listed.size());
        assertEquals(java.util.Set.of(A, B), new java.util.HashSet<>(listed.get(0).getHostId()));
    }

    @Test
    void aProgramActionWithoutBusinessHoursIsSyncedWithTheBusinessHourConfigItsRequestRequires() throws Exception
    {
        long act = ID + 7;
        update("insert into AM_ACTIONPROFILE values (?,1,'nobh',3)", act);
        update("insert into AM_SERVERCMDACTION (ID,ABORTAFTER,APPENDERROR,APPENDOUT,COMMAND,DIRTOEXECUTE,TYPE,APPROVED) values (?,10,0,0,'./act.sh','/tmp',0,1)", act);
        update("insert into AM_EXECUTE_ACTION_STATUS (ID,SUCCESS_EMAIL_ACTION_ID,ERROR_EMAIL_ACTION_ID,RESPONSETYPE) values (?,0,0,0)", act);
        ProgramActionDTO stored = new ProgramActionDAO().getProgramActionDetails(List.of(act)).get(0);
        assertFalse(stored.isUseBH());
        // the create request that the sync sends for it (ProgramActionUtil.syncProgramActions), whose config is @NotNull
        assertTrue(new ProgramActionRequestParams(stored).getBusinessHourConfig() != null);
    }

    @Test
    void anAnsibleActionWhoseArgumentsNameAPlaybookOutsideTheFolderIsRefused() throws Exception
    {
        long act = ID + 6;
        update("insert into AM_INTEGRATEDPRODUCTS (ID,PRODUCT_NAME,URL,HOST,USERNAME,MASID) values (?,'Ansible','127.0.0.1','0','/srv/playbooks',?)", -act, EnterpriseUtil.isAdminServer ? 0L : (long) EnterpriseUtil.getManagedServerIndex());
        update("insert into AM_ACTIONPROFILE values (?,1,'ansible',37)", act);
        update("insert into AM_ANSIBLE_ACTION (ID,APPROVED,ARGUMENTS,PLAYBOOK_PATH) values (?,1,'--limit web01 /srv/other/site.yml','/srv/playbooks/site.yml')", act);
        try
        {
            java.util.Hashtable ran = new AnsibleHandler().executeAction((int) act, new java.util.Hashtable(), new java.util.Hashtable(), new Properties());
            assertEquals("false", ran.get("success"));
            assertTrue(String.valueOf(ran.get("message")).contains("outside the configured Ansible playbook folder"), String.valueOf(ran.get("message")));
        }
        finally
        {
            update("delete from AM_INTEGRATEDPRODUCTS where ID=?", -act);
        }
    }

    /** What the event manager's run does with its queue. */
    private static void storeQueuedEvents() throws Exception
    {
        synchronized (queued)
        {
            for (Event e : queued)
            {
                e.setId(eventId++);
                store.triggerEventActions(e);
            }
            queued.clear();
        }
    }

    private static java.lang.reflect.Field field(Class<?> type, String name) throws Exception
    {
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static CommunityTarget<UdpAddress> target(int port, int version)
    {
        CommunityTarget<UdpAddress> target = new CommunityTarget<>(new UdpAddress(InetAddress.getLoopbackAddress(), port), new OctetString("public"));
        target.setVersion(version);
        return target;
    }

    /** The lines the program action wrote, once there are at least count (or after 20 seconds). */
    private static synchronized List<String> ran(int count) throws Exception
    {
        storeQueuedEvents();
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < 100 && lines.size() < count; i++)
        {
            Thread.sleep(200);
            lines = out.toFile().exists() ? Files.readAllLines(out) : lines;
        }
        Thread.sleep(500); // no more than count
        lines = out.toFile().exists() ? Files.readAllLines(out) : lines;
        Files.deleteIfExists(out);
        return lines;
    }

    private static String[] alert(String entity) throws Exception
    {
        Object[] row = query("select SEVERITY, MMESSAGE from Alert where ENTITY=?", entity).get(0);
        return new String[] { String.valueOf(row[0]), String.valueOf(row[1]) };
    }

    private static List<Object[]> query(String sql, Object... values) throws Exception
    {
        storeQueuedEvents();
        List<Object[]> rows = new ArrayList<>();
        try (PreparedStatement ps = AMConnectionPool.getPreparedStatement(sql))
        {
            for (int i = 0; i < values.length; i++)
            {
                ps.setObject(i + 1, values[i]);
            }
            try (ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                {
                    Object[] row = new Object[rs.getMetaData().getColumnCount()];
                    for (int i = 0; i < row.length; i++)
                    {
                        row[i] = rs.getString(i + 1);
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    private static void update(String sql, Object... values) throws Exception
    {
        try (PreparedStatement ps = AMConnectionPool.getPreparedStatement(sql))
        {
            for (int i = 0; i < values.length; i++)
            {
                ps.setObject(i + 1, values[i]);
            }
            ps.executeUpdate();
        }
    }
}
