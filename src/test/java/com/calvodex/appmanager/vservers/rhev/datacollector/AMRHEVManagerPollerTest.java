package com.calvodex.appmanager.vservers.rhev.datacollector;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.net.ServerSocket;
import java.sql.ResultSet;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.NmsUtil;

import jdbc.CreateSchema;

/**
 * Runs in the program's home with PostgreSQL set up as the README says: the poll of a RHEV manager
 * as AM_KeyValueDataCollector starts it.
 */
class AMRHEVManagerPollerTest
{
    @Test
    void aPollThatCannotReachTheManagerIsRecordedAsFailed() throws Exception
    {
        String home = new File(".").getCanonicalPath();
        CreateSchema schema = new CreateSchema();
        schema.init(new String[] { "NMS_HOME", home });
        schema.closeAllConnections();
        DBParamsParser params = DBParamsParser.getInstance(new File(home, "conf" + File.separator + "database_params.conf"));
        NmsUtil.relapi = new RelationalAPI(params.getURL(), params.getUserName(), params.getPassword(), params.getDriverName(), true);
        NmsUtil.relapi.getConnectionPool().createConnection(params.getNumberOfTransactionalConnections(), params.getNumberOfNonTransactionalConnections());
        AMConnectionPool.getInstance();

        long id = 920000000L + (System.currentTimeMillis() % 1000000L);
        AMConnectionPool.executeUpdateStmt("delete from AM_MONITOR_ERRORS where RESOURCEID=" + id);
        int port;
        try (ServerSocket socket = new ServerSocket(0))
        {
            port = socket.getLocalPort();
        }
        HashMap props = new HashMap();
        props.put("HOSTNAME", "127.0.0.1");
        props.put("PORT", String.valueOf(port));
        props.put("USERNAME", "admin@internal");
        props.put("PASSWORD", "secret");
        props.put("TIMEOUT", "5");
        props.put("pollinterval", 300);

        AMRHEVManagerPoller poller = new AMRHEVManagerPoller();
        poller.setResID(String.valueOf(id));
        poller.initiateDC(props);

        ResultSet rs = AMConnectionPool.executeQueryStmt("select ERROR_TYPE from AM_MONITOR_ERRORS where RESOURCEID=" + id);
        int errorType = rs.next() ? rs.getInt(1) : -1;
        AMConnectionPool.closeStatement(rs);
        assertEquals(1, errorType);
    }
}
