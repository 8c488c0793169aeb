package com.adventnet.nms.store.relational;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.PureUtils;
import java.io.File;
import jdbc.CreateSchema;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The map store's relational objects, on the home's database: a second instance, made after the first prepared the shared statements, builds its queries too. */
class RelationalMapStoreTest
{
    @BeforeAll
    static void store() throws Exception
    {
        String home = new File(".").getCanonicalPath();
        PureUtils.rootDir = home + File.separator;
        CreateSchema schema = new CreateSchema();
        schema.init(new String[] { "NMS_HOME", home });
        schema.closeAllConnections();
        DBParamsParser params = DBParamsParser.getInstance(new File(home, "conf" + File.separator + "database_params.conf"));
        NmsUtil.relapi = new RelationalAPI(params.getURL(), params.getUserName(), params.getPassword(), params.getDriverName(), true);
        NmsUtil.relapi.getConnectionPool().createConnection(params.getNumberOfTransactionalConnections(), params.getNumberOfNonTransactionalConnections());
        RelationalUtil.init(NmsUtil.relapi);
        RelationalUtil.initMetaInfo();
        PureServerUtils.getDatabaseParams();
    }

    @Test
    void aSecondMapLinkObjectGivesTheStatementToGetALink()
    {
        new RelationalMapLink().init(NmsUtil.relapi);
        RelationalMapLink second = new RelationalMapLink();
        second.init(NmsUtil.relapi);
        assertEquals(1, second.getStatementsForGet(new String[] { "link1", "map1", "NULL" }).size());
    }

    @Test
    void aSecondMapSymbolObjectGivesTheStatementToGetASymbol()
    {
        new RelationalMapSymbol().init(NmsUtil.relapi);
        RelationalMapSymbol second = new RelationalMapSymbol();
        second.init(NmsUtil.relapi);
        assertEquals(1, second.getStatementsForGet(new String[] { "symbol1", "map1", "NULL" }).size());
    }
}
