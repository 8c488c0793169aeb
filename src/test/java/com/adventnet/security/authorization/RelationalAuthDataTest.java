package com.adventnet.security.authorization;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.DBParamsParser;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import jdbc.CreateSchema;

import org.junit.jupiter.api.Test;

/**
 * The operations tree in the home's database (PostgreSQL set up as the README says): removing an
 * operation keeps the leaf marks of its ancestors right.
 */
class RelationalAuthDataTest
{
    @Test
    void removingTheLeafOfAChainMarksOnlyItsEmptiedParentAsLeaf() throws Exception
    {
        String home = new File(".").getCanonicalPath();
        CreateSchema schema = new CreateSchema();
        schema.init(new String[] { "NMS_HOME", home });
        schema.closeAllConnections();
        DBParamsParser params = DBParamsParser.getInstance(new File(home, "conf" + File.separator + "database_params.conf"));
        RelationalAPI relapi = new RelationalAPI(params.getURL(), params.getUserName(), params.getPassword(), params.getDriverName(), true);
        relapi.getConnectionPool().createConnection(params.getNumberOfTransactionalConnections(), params.getNumberOfNonTransactionalConnections());
        RelationalAuthData data = new RelationalAuthData();
        data.init(relapi);
        data.setPersistDataInXML(false);

        // a chain a > b > c: the tree holds each ancestor of c, and a and b are marked as parents
        String a = "opa" + System.currentTimeMillis(), b = a + "b", c = a + "c";
        data.addOperation(a, null);
        data.addOperation(b, a);
        data.addOperation(c, b);
        data.removeOperation(c, false);
        assertEquals(0, leafMark(relapi, b));
        assertEquals(1, leafMark(relapi, a));
    }

    private static int leafMark(RelationalAPI relapi, String operation) throws Exception
    {
        PreparedStatement ps = relapi.getPreparedStatement("select LEAFNODE from OperationsTreeTable where CHILDOPERATION=?");
        ps.setString(1, operation);
        try (ResultSet rs = relapi.executeQuery(ps))
        {
            rs.next();
            return rs.getInt(1);
        }
    }
}
