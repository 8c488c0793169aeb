package com.adventnet.nms.store;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import java.io.File;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import org.junit.jupiter.api.Test;

/** A property table larger than its cache is enumerated in full (runs in the home, on PostgreSQL as the README sets it up). */
class DBPropertytableTest
{
    @Test
    void keysAndElementsPastTheCacheGiveEveryEntryOnce() throws Exception
    {
        DBParamsParser params = DBParamsParser.getInstance(new File("conf" + File.separator + "database_params.conf"));
        PureServerUtils.url = params.getURL();
        NmsUtil.relapi = new RelationalAPI(params.getURL(), params.getUserName(), params.getPassword(), params.getDriverName(), true);
        NmsUtil.relapi.getConnectionPool().createConnection(params.getNumberOfTransactionalConnections(), params.getNumberOfNonTransactionalConnections());
        String name = "PROPTABLETEST" + System.currentTimeMillis() % 1000000L;
        DBPropertytable.setMaxValue(3);
        DBPropertytable table = new DBPropertytable(name, "ENTRY", "NAME", "VAL", false, null, true);
        try
        {
            for (int i = 0; i < 30; i++)
            {
                Properties p = new Properties();
                p.put("a", "a" + i);
                p.put("b", "b" + i);
                table.put("key" + i, p);
            }
            Set<Object> keys = new HashSet<>();
            for (Enumeration e = table.keys(); e.hasMoreElements(); ) keys.add(e.nextElement());
            assertEquals(30, keys.size());
            Set<Object> values = new HashSet<>();
            for (Enumeration e = table.elements(); e.hasMoreElements(); ) values.add(((Properties) e.nextElement()).get("a"));
            assertEquals(30, values.size());
        }
        finally
        {
            NmsUtil.relapi.query("drop table " + name, false);
        }
    }
}
