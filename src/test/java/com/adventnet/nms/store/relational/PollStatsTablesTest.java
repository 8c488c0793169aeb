package com.adventnet.nms.store.relational;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.PureUtils;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Vector;
import jdbc.CreateSchema;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The poll store's dated stats tables (STATSDATA&lt;M_d_yyyy&gt;), on the home's database (the store's pools only). */
class PollStatsTablesTest
{
    private static DBParamsParser params;
    private static CommonPollToRelational store;

    @BeforeAll
    static void store() throws Exception
    {
        String home = new File(".").getCanonicalPath();
        PureUtils.rootDir = home + File.separator;
        CreateSchema schema = new CreateSchema();
        schema.init(new String[] { "NMS_HOME", home });
        schema.closeAllConnections();
        params = DBParamsParser.getInstance(new File(home, "conf" + File.separator + "database_params.conf"));
        NmsUtil.relapi = new RelationalAPI(params.getURL(), params.getUserName(), params.getPassword(), params.getDriverName(), true);
        NmsUtil.relapi.getConnectionPool().createConnection(params.getNumberOfTransactionalConnections(), params.getNumberOfNonTransactionalConnections());
        RelationalUtil.init(NmsUtil.relapi);
        RelationalUtil.initMetaInfo();
        PureServerUtils.getDatabaseParams();
        store = new CommonPollToRelational();
    }

    @Test
    void deletingTheLogsOfADayDropsNoTableOfAnotherDay() throws Exception
    {
        sql("drop table if exists STATSDATA1_5_1999", "drop table if exists STATSDATA11_5_1999",
            "create table STATSDATA1_5_1999 (POLLID BIGINT NOT NULL, TTIME BIGINT NOT NULL, INSTANCE VARCHAR(100), VAL BIGINT)",
            "create table STATSDATA11_5_1999 (POLLID BIGINT NOT NULL, TTIME BIGINT NOT NULL, INSTANCE VARCHAR(100), VAL BIGINT)");
        store.deleteOldLogs("1_5_1999");
        Vector names = store.getAllStatsDataTableNames();
        assertTrue(names.stream().noneMatch(t -> ((String) t).equalsIgnoreCase("STATSDATA1_5_1999")), names.toString());
        assertTrue(names.stream().anyMatch(t -> ((String) t).equalsIgnoreCase("STATSDATA11_5_1999")), names.toString());
        sql("drop table STATSDATA11_5_1999");
    }

    @Test
    void dataOfSeveralDaysIsReadFromATableWithoutADate() throws Exception
    {
        Calendar day = Calendar.getInstance();
        day.set(1999, Calendar.MAY, 1, 12, 0, 0);
        long first = day.getTimeInMillis();
        day.add(Calendar.DATE, 2);
        long third = day.getTimeInMillis();
        sql("drop table if exists STATSNODATE", "create table STATSNODATE (POLLID BIGINT NOT NULL, TTIME BIGINT NOT NULL, INSTANCE VARCHAR(100), VAL BIGINT)",
            "insert into STATSNODATE values (7, " + first + ", '-1', 10)", "insert into STATSNODATE values (7, " + third + ", '-1', 30)");
        Vector data = store.getData(7, "-1", first - 1000, third + 1000, "STATSNODATE");
        assertEquals(2, ((long[]) data.elementAt(1)).length);
        sql("drop table STATSNODATE");
    }

    private static void sql(String... statements) throws Exception
    {
        try (Connection c = DriverManager.getConnection(params.getURL(), params.getUserName(), params.getPassword()); Statement s = c.createStatement())
        {
            for (String q : statements)
                s.execute(q);
        }
    }
}
