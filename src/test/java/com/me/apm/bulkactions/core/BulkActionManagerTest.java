package com.me.apm.bulkactions.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.NmsUtil;
import com.me.apm.bulkactions.model.BulkActionState;
import java.io.File;
import java.sql.PreparedStatement;
import jdbc.CreateSchema;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The bulk action manager of a single server, in the home with the pools only. */
class BulkActionManagerTest
{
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
    void anActionLeftInProgressByARestartIsReadAsFailedAndBlocksNoNewAction() throws Exception
    {
        try (PreparedStatement ps = AMConnectionPool.getPreparedStatement("insert into AM_BULK_ACTIONS (BULKACTIONID,USERID,ACTIONTYPE,OPERATION,STARTTIME,STATUS) values (?,1,1,'update','0','IN_PROGRESS')"))
        {
            ps.setLong(1, System.currentTimeMillis());
            ps.executeUpdate();
        }
        BulkActionManager manager = BulkActionManager.getInstance(); // as after a restart: no action in memory
        assertEquals(BulkActionState.FAILED, manager.getActionStatus(-1).getOverallState());
        assertEquals(BulkActionState.FAILED, manager.getCurrentAction().getCurrentState());
    }
}
