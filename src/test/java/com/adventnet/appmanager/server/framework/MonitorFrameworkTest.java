package com.adventnet.appmanager.server.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.cam.jmx12.CAMJMX12Util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.server.framework.appserver.JBoss7DataCollector;
import com.adventnet.appmanager.server.framework.confparser.ConfMonitorXMLParser;
import com.adventnet.appmanager.server.framework.datacollection.ScheduleScriptDataCollection;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.eum.jboss.datacollection.JBoss7EUMDataCollector;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.NmsUtil;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import jdbc.CreateSchema;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The monitor framework's joins that the jobs rest on: monitors scheduled again at a start, threshold
 * profiles read on PostgreSQL, conf type files cached (runs in the home, the pools only).
 */
class MonitorFrameworkTest
{
    private static final long ID = 920000000L + System.currentTimeMillis() % 1000000L;

    @BeforeAll
    static void pools() throws Exception
    {
        String home = new File(".").getCanonicalPath();
        CreateSchema schema = new CreateSchema();
        schema.init(new String[] { "NMS_HOME", home });
        schema.closeAllConnections();
        DBParamsParser params = DBParamsParser.getInstance(new File(home, "conf" + File.separator + "database_params.conf"));
        NmsUtil.relapi = new RelationalAPI(params.getURL(), params.getUserName(), params.getPassword(), params.getDriverName(), true);
        NmsUtil.relapi.getConnectionPool().createConnection(params.getNumberOfTransactionalConnections(), params.getNumberOfNonTransactionalConnections());
        AMConnectionPool.getInstance();
    }

    @Test
    void scriptFileAndDirectoryMonitorsAreScheduledAgainAtStart() throws Exception
    {
        String[] types = { "Script Monitor", "file", "directory" };
        for (int i = 0; i < types.length; i++)
        {
            update("insert into AM_ManagedObject (RESOURCEID, RESOURCENAME, TYPE, DCSTARTED) values (?,?,?,1)", ID + i, "starttest-" + (ID + i), types[i]);
        }
        // AMScriptProcess's scheduler, not started: nothing polls
        Scheduler.createScheduler("KeyValue_Monitor");
        MonitorsAdder.loadPreConfMonitors();
        new StartData_Collection().run();
        for (int i = 0; i < types.length; i++)
        {
            assertTrue(AMScriptProcess.resid_instance.containsKey(String.valueOf(ID + i)), types[i]);
        }
    }

    @Test
    void aThresholdProfileIsReadOnPostgreSQL() throws Exception
    {
        update("insert into AM_THRESHOLDCONFIG (ID, NAME, TYPE, CRITICALTHRESHOLDCONDITION, CRITICALTHRESHOLDVALUE, WARNINGTHRESHOLDCONDITION, WARNINGTHRESHOLDVALUE, INFOTHRESHOLDCONDITION, INFOTHRESHOLDVALUE) values (?,?,1,'GT',100,'GT',50,'LT',50)", ID, "thresholdtest-" + ID);
        update("insert into AM_ATTRIBUTETHRESHOLDMAPPER (ID, ATTRIBUTE, THRESHOLDCONFIGURATIONID) values (?,101,?)", ID, ID);
        AMCacheHandler.cacheThresholdProfiles();
        AMCacheHandler.setThresholdconfiguration(ID + "_101");
        HashMap<String, String> profile = AMCacheHandler.getThresholdConfiguration(ID + "_101");
        // the keys AMThresholdApplier reads
        assertEquals(String.valueOf(ID), profile.get("ID"));
        assertEquals("GT", profile.get("CRITICALTHRESHOLDCONDITION"));
        assertEquals("100", profile.get("CRITICALTHRESHOLDVALUE"));
        assertEquals("0", profile.get("BUSINESSHOURS_ID"));
    }

    @Test
    void typeFilesLoadedInParallelAreAllCached() throws Exception
    {
        Path dir = Files.createTempDirectory("conftypes");
        List<Callable<Void>> loads = new ArrayList<>();
        for (int i = 0; i < 300; i++)
        {
            File type = dir.resolve("Par" + i + ".xml").toFile();
            Files.writeString(type.toPath(), "<ConfMonitor MonitorName=\"Par" + i + "\" Version=\"1\" DCType=\"JAVACLASS\" DCClass=\"x.Collector\" DISCOVERY-SUPPORTED=\"NO\">"
                + "<Scalar Delimiter=\"=\"><Attribute Name=\"Connections\" ID=\"" + (99000 + i) + "\" Type=\"numeric\"/></Scalar></ConfMonitor>");
            loads.add(() -> { new ConfMonitorXMLParser().loadConfiguration(type); return null; });
        }
        // as MonitorsAdder.loadCustomMonitorFiles loads them
        ExecutorService pool = Executors.newFixedThreadPool(10);
        for (Future<Void> load : pool.invokeAll(loads))
        {
            load.get();
        }
        pool.shutdown();
        for (int i = 0; i < 300; i++)
        {
            assertNotNull(ConfMonitorConfiguration.getInstance().getTypeDescription("Par" + i));
            assertNotNull(ConfMonitorConfiguration.getInstance().getScalarAttributeMap("Par" + i));
        }
    }

    @Test
    void scriptRowsGivenAsAQuotedListAreDeleted() throws Exception
    {
        for (long id = ID + 10; id < ID + 12; id++)
        {
            update("insert into AM_ManagedObject (RESOURCEID, RESOURCENAME, TYPE) values (?,?,?)", id, "rowtest-" + id, "Script Monitor");
        }
        // the list as QMMoCleaner builds it: 11','12
        ScheduleScriptDataCollection.deleteScriptRow((ID + 10) + "','" + (ID + 11), true, "-1", "Script Monitor", "");
        assertEquals(0, DBUtil.getRows("select RESOURCEID from AM_ManagedObject where RESOURCEID in (" + (ID + 10) + "," + (ID + 11) + ")").size());
    }

    @Test
    void operationsOfEachMatchedMBeanAreListed() throws Exception
    {
        // this JVM's MBeans, reached as a JMX1.2 CAM agent
        Registry registry = LocateRegistry.createRegistry(44391);
        JMXConnectorServer agent = JMXConnectorServerFactory.newJMXConnectorServer(
            new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:44391/camtest"), null, ManagementFactory.getPlatformMBeanServer());
        agent.start();
        try
        {
            Map<String, String> agentInfo = new HashMap<>();
            agentInfo.put("TARGETNAME", "127.0.0.1");
            agentInfo.put("PORTNO", "44391");
            agentInfo.put("JNDIPATH", "/camtest");
            Map operations = CAMJMX12Util.showMBeansOperations(agentInfo, "java.lang:type=*");
            // both have operations: gc(), getThreadCpuTime(long), ...
            assertTrue(operations.containsKey(new ObjectName("java.lang:type=Memory")), operations.keySet().toString());
            assertTrue(operations.containsKey(new ObjectName("java.lang:type=Threading")), operations.keySet().toString());
        }
        finally
        {
            agent.stop();
            UnicastRemoteObject.unexportObject(registry, true);
        }
    }

    @Test
    void domainRowsOfOneHostOnTwoPortsAreBothRead() throws Exception
    {
        // a JBoss type's args table with two domain-mode rows on 127.0.0.1 (closed ports: no controller name yet)
        String typeId = String.valueOf(ID % 100000);
        Field types = Constants.class.getDeclaredField("typeIds");
        types.setAccessible(true);
        ((Map<String, String>) types.get(null)).put("JBOSS-server", typeId);
        update("create table AM_ARGS_" + typeId + " (\"resourceid\" BIGINT, \"host\" TEXT, \"port\" TEXT, \"LaunchType\" TEXT, \"DomainController\" TEXT, "
            + "\"version\" TEXT, \"CredentialDetails\" TEXT, \"cmValue\" TEXT, \"sslenabled\" TEXT, \"username\" TEXT, \"password\" BYTEA)");
        for (int i = 0; i < 2; i++)
        {
            update("insert into AM_ARGS_" + typeId + " values (?,'127.0.0.1',?,'DOMAIN',null,'7','','','false','admin'," + DBQueryUtil.encode("?") + ")", ID + 20 + i, "4439" + (2 + i), "secret");
        }
        try
        {
            JBoss7DataCollector collector = new JBoss7DataCollector();
            Field as7 = JBoss7DataCollector.class.getDeclaredField("as7");
            as7.setAccessible(true);
            as7.set(collector, new JBoss7EUMDataCollector());
            Method read = JBoss7DataCollector.class.getDeclaredMethod("getJBossHCServersInfoFromDB");
            read.setAccessible(true);
            assertEquals(Set.of("127.0.0.1-44392", "127.0.0.1-44393"), ((Map<?, ?>) read.invoke(collector)).keySet());
        }
        finally
        {
            ((Map<String, String>) types.get(null)).remove("JBOSS-server");
            update("drop table AM_ARGS_" + typeId);
        }
    }

    @Test
    void theCliCategoryIndexSettingLeavesTheLoginPrefix() throws Exception
    {
        String prefix = Constants.getCLILoginPrefix();
        AMCacheHandler.updateGlobalVariables(new HashMap<>(Map.of("am.server.cli.match.category.index", "2")));
        assertEquals(prefix, Constants.getCLILoginPrefix());
        assertEquals("2", System.getProperty("am.server.cli.match.category.index"));
    }

    private static void update(String sql, Object... values) throws Exception
    {
        PreparedStatement ps = AMConnectionPool.getPreparedStatement(sql);
        try
        {
            for (int i = 0; i < values.length; i++)
            {
                ps.setObject(i + 1, values[i]);
            }
            ps.executeUpdate();
        }
        finally
        {
            ps.close();
        }
    }
}
