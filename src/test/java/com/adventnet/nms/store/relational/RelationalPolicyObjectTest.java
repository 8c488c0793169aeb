package com.adventnet.nms.store.relational;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.management.policydb.PolicyObject;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.NmsUtil;
import java.io.File;
import java.util.Properties;
import jdbc.CreateSchema;
import org.junit.jupiter.api.Test;

/** The policy store (PolicyObject, PolicyScheduleTime), on the home's database. */
class RelationalPolicyObjectTest
{
    @Test
    void loadingAPolicyWithNoScheduleHandsItsStatementBackOnce() throws Exception
    {
        String home = new File(".").getCanonicalPath();
        CreateSchema schema = new CreateSchema();
        schema.init(new String[] { "NMS_HOME", home });
        schema.closeAllConnections();
        DBParamsParser params = DBParamsParser.getInstance(new File(home, "conf" + File.separator + "database_params.conf"));
        RelationalAPI relapi = new RelationalAPI(params.getURL(), params.getUserName(), params.getPassword(), params.getDriverName(), true);
        relapi.getConnectionPool().createConnection(params.getNumberOfTransactionalConnections(), params.getNumberOfNonTransactionalConnections());
        RelationalUtil.init(relapi);
        RelationalPolicyObject store = new RelationalPolicyObject();
        store.init(relapi);
        // the schedule query of the policy store, lent out once so the pool keeps it for the load
        int id = relapi.getPreparedStatementID(" select " + RelationalUtil.getAlias("timeKey") + " from PolicyScheduleTime where " + RelationalUtil.getAlias("name") + " = ? ");
        PreparedStatementWrapper kept = relapi.fetchPreparedStatement(id);
        relapi.returnPreparedStatement(kept);
        Properties p = new Properties();
        p.setProperty("name", "unscheduled-" + System.currentTimeMillis());
        assertTrue(store.fillProperties(new PolicyObject() {}, p));
        // handed back a second time, the pool closes the statement it already holds
        assertFalse(kept.getPreparedStatement().isClosed());
    }
}
