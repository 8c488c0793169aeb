package com.adventnet.nms.poll;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.store.relational.PollerToRelational;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.store.relational.RelationalUtil;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.PureUtils;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import jdbc.CreateSchema;
import org.junit.jupiter.api.Test;

/** The poller manager of a distributed poller, started on the home's database. */
class PollerMgrTest
{
    static final CountDownLatch asked = new CountDownLatch(1);
    static volatile Object storeAtFirstQuery;

    /** A decoder that is built slowly: a scheduler already running asks the store in the meantime. */
    public static class SlowDecoder implements DataDecoder
    {
        public SlowDecoder() throws InterruptedException
        {
            asked.await(2, TimeUnit.SECONDS);
        }

        public CollectedInfo decode(CollectedInfo info)
        {
            return info;
        }
    }

    @Test
    void theFirstPollOfTheSchedulerFindsTheStoreForItsData() throws Exception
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
        NmsUtil.loadInterfacesList().setProperty("dataDecoder", SlowDecoder.class.getName());
        PollerMgr mgr = new PollerMgr();
        mgr.comtorel = new PollerToRelational()
        {
            public long getMinElement(long time)
            {
                if (asked.getCount() > 0)
                {
                    storeAtFirstQuery = StoreData.comapi;
                    asked.countDown();
                }
                return 0;
            }
        };
        mgr.startPoller();
        assertTrue(asked.await(10, TimeUnit.SECONDS));
        RunPoll.stopScheduler();
        assertSame(mgr.comtorel, storeAtFirstQuery);
    }
}
