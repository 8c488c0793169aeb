package com.adventnet.nms.store.relational;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.PureUtils;
import java.io.File;
import java.util.Vector;
import jdbc.CreateSchema;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The user properties of polled data in the poll store (POLLUSERPROPS), on the home's database (the store's pools only). */
class PollUserPropertiesTest
{
    private static CommonPollToRelational store;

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
        store = new CommonPollToRelational();
    }

    @Test
    void aBatchUpdateReplacesTheUserPropertiesOfEachObject() throws Exception
    {
        String run = "-" + System.currentTimeMillis();
        Vector<PolledData> pds = new Vector<>();
        for (String name : new String[] { "userprops-a" + run, "userprops-b" + run, "userprops-c" + run })
        {
            PolledData pd = new PolledData();
            pd.setName(name);
            pd.setAgent("localhost");
            pd.setOid("1.3.6.1.2.1.1.3.0");
            pd.setUserProperty("site", "lab");
            store.addObject(pd);
            pd.setUserProperty("site", "hall");
            pds.add(pd);
        }
        pds.get(1).removeUserProperty("site"); // the second one's were cleared
        ((RelationalObject) store.relobjects.get("PolledData")).updateObjects(pds);
        for (PolledData pd : pds)
            assertEquals(pd.getUserProperty("site"), ((PolledData) store.getObject(pd.getKey())).getUserProperty("site"), pd.getName());
    }
}
