package com.me.apm.cmdb;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.server.framework.extprod.SDPIntegConfig;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.NmsUtil;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import jdbc.CreateSchema;
import org.junit.jupiter.api.Test;

/**
 * The helpdesk's API version probe (DefaultAPMMediator.MigrationTask), in the home with the pools only, against a
 * ServiceDesk Plus on loopback that the integration page stores.
 */
class DefaultAPMMediatorTest
{
    @Test
    void aHelpDeskThatAnswersEveryProbeWithAnErrorKeepsItsApiVersion() throws Exception
    {
        String home = new File(".").getCanonicalPath();
        CreateSchema schema = new CreateSchema();
        schema.init(new String[] { "NMS_HOME", home });
        schema.closeAllConnections();
        DBParamsParser params = DBParamsParser.getInstance(new File(home, "conf" + File.separator + "database_params.conf"));
        NmsUtil.relapi = new RelationalAPI(params.getURL(), params.getUserName(), params.getPassword(), params.getDriverName(), true);
        NmsUtil.relapi.getConnectionPool().createConnection(params.getNumberOfTransactionalConnections(), params.getNumberOfNonTransactionalConnections());
        AMConnectionPool.getInstance();
        // a v1 desk that is down: every request is answered with 503
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> { x.sendResponseHeaders(503, -1); x.close(); });
        server.start();
        try
        {
            Properties desk = new Properties();
            desk.setProperty("protocol", "http");
            desk.setProperty("host", "127.0.0.1");
            desk.setProperty("port", String.valueOf(server.getAddress().getPort()));
            desk.setProperty("restApiKey", "key");
            SDPIntegConfig.getInstance().saveSDPConfig(desk); // as the integration page saves it
            Scheduler.createScheduler("MigrateSDPV3Task"); // the retries' scheduler (not started: the test runs them)
            DefaultAPMMediator mediator = new DefaultAPMMediator(null);
            mediator.setAdditionalMap(new ConcurrentHashMap<>());
            DefaultAPMMediator.MigrationTask probe = mediator.new MigrationTask(DefaultAPMMediator.HdState.DOWN);
            for (int run = 0; run <= 10; run++) // the first run and its 10 retries
            {
                probe.run();
            }
            assertNull(System.getProperty("cmdb.xml.path"));
            assertFalse(SDPIntegConfig.isUseV3Api());
        }
        finally
        {
            server.stop(0);
            AMConnectionPool.executeUpdateStmt("delete from SERVICEDESK_RESTAPI");
        }
    }
}
