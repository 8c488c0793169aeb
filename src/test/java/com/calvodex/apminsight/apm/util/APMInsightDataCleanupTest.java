package com.calvodex.apminsight.apm.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.util.CustomDBConnectionUtil;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The standalone cleanup against the loopback PostgreSQL named in home/working/conf/database_params.conf. */
class APMInsightDataCleanupTest
{
    @Test
    void theFullCleanupDropsEveryPartitionTable() throws Exception
    {
        System.setProperty("webnms.rootdir", Paths.get("").toAbsolutePath().toString());
        CustomDBConnectionUtil db = CustomDBConnectionUtil.getInstance(System.getProperty("webnms.rootdir") + "/conf", 2);
        db.executeUpdateStmt("CREATE TABLE IF NOT EXISTS apm_partitioninfo (lookupinfo VARCHAR(200) NOT NULL, partitionedtable VARCHAR(200) NOT NULL,"
            + " starttime BIGINT NOT NULL, endtime BIGINT NOT NULL, datatype INTEGER NOT NULL, properties VARCHAR(1000), applicationid BIGINT, id BIGSERIAL, PRIMARY KEY (partitionedtable))");
        long now = System.currentTimeMillis();
        // an open partition, one closed a month ago and one closed an hour ago
        long[][] partitions = { { 1, -1 }, { 2, now - 30L * 24 * 3600 * 1000 }, { 3, now - 3600 * 1000 } };
        for (long[] p : partitions)
        {
            db.executeUpdateStmt("CREATE TABLE IF NOT EXISTS apm_wt_raw_cleanuptest" + p[0] + " (id BIGINT)");
            db.executeUpdateStmt("INSERT INTO apm_partitioninfo (lookupinfo, partitionedtable, starttime, endtime, datatype) VALUES ('wt', 'apm_wt_raw_cleanuptest" + p[0] + "', 0, " + p[1] + ", 1)"
                + " ON CONFLICT (partitionedtable) DO UPDATE SET endtime = EXCLUDED.endtime");
        }
        APMInsightDataCleanup cleanUp = new APMInsightDataCleanup();
        assertTrue(cleanUp.getDBConection());
        cleanUp.partitionCleanUp(true);
        assertEquals(List.of(), names(db, "SELECT partitionedtable FROM apm_partitioninfo WHERE partitionedtable LIKE 'apm_wt_raw_cleanuptest%'"));
        assertEquals(List.of(), names(db, "SELECT table_name FROM information_schema.tables WHERE table_name LIKE 'apm_wt_raw_cleanuptest%'"));
        db.closeConnection();
    }

    private static List<String> names(CustomDBConnectionUtil db, String query) throws Exception
    {
        List<String> names = new ArrayList<>();
        try (ResultSet rs = db.executeQueryStmt(query))
        {
            while (rs.next()) names.add(rs.getString(1));
        }
        return names;
    }
}
