package com.adventnet.appmanager.server.archiver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.AMPreparedStatementHandler;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.server.cleanup.AMDataCleanupProcess;
import com.adventnet.appmanager.server.framework.ArchivalTableIDTypeUpdater;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.NmsUtil;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import jdbc.CreateSchema;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The archiver on the archiving threads' pool (cp2), run twice as its schedule runs it: hourly availability,
 * attribute and alert-count roll-ups counted to the sample, two daily roll-ups, and every connection given back; a conf
 * type's quoted column and a classic type's response time (its seed row) rolled up; the data cleanup, which shares
 * cp2; an admin server's rerun of an archive table's BIGINT migration after its swap (runs in the home, the pools only).
 */
class ArchiverTest
{
    private static final long A = 930000000L + System.currentTimeMillis() % 100000L * 2, B = A + 1, C = A - 10000000L, D = A - 20000000L, E = A - 30000000L;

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
        // the archiver's and the cleanup's schedulers, not started: the roll-ups and cleanup runs they are handed run only when the test runs them
        Scheduler.createScheduler("Archiving");
        Scheduler.createScheduler("main");
        // a conf type's attribute as its type file's load leaves it (a quoted mixed-case column of the type's table, its
        // archival row), then the cache of the conf attributes that MonitorsAdder builds once the type files are loaded
        sql("create table if not exists AM_ARCHTESTCONF_DATA (RESOURCEID BIGINT NOT NULL,RESPONSETIME BIGINT NOT NULL,COLLECTIONTIME BIGINT NOT NULL,\"walFiles\" float(53))");
        for (String table : new String[] { "AM_ATTRIBUTES", "AM_ATTRIBUTES_EXT", "AM_ATTRIBUTES_ARCHIVAL" })
        {
            sql("delete from " + table + " where ATTRIBUTEID=990103");
        }
        sql("insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE) values (990103,'ArchTestConf','walFiles',0)");
        sql("insert into AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,VALUE_COL,ARCHIVEDDATA_TABLENAME,ISARCHIVEING) values (990103,'AM_ARCHTESTCONF_DATA','RESOURCEID','walFiles','AM_MinMaxAvgData',1)");
        sql("insert into AM_ATTRIBUTES_ARCHIVAL (ATTRIBUTEID,ARCHIVETABLE_PREFIX,PERIODICITY) values (990103,'AM_ARCHTESTCONF',1)");
        ConfMonitorConfiguration.getInstance().createaPrefixAttidCache(false);
    }

    @Test
    void hourlyAndDailyRollUpsAreRightToTheSampleAndEveryConnectionGoesBack() throws Exception
    {
        for (String table : new String[] { "AM_ManagedObjectHistoryData", "AM_ALERT_COUNT_HISTORY", "AM_MinMaxAvgData", "AM_RESPONSETIME_MinMaxAvgData", "AM_ATTRIBUTES_ARCHIVEDTIME_MAPPING", "AM_EventHistoryData", "AM_ARCHTESTCONF_DATA" })
        {
            sql("delete from " + table);
        }
        sql("delete from AM_ManagedObjectData where RESID in (select RESOURCEID from AM_ManagedObject where TYPE='ArchTest')");
        sql("delete from AM_ManagedObject where TYPE='ArchTest'");
        sql("delete from AM_ATTRIBUTES where ATTRIBUTEID in (990101, 990102)");
        sql("delete from AM_ATTRIBUTES_EXT where ATTRIBUTEID in (990101, 990102)");
        sql("delete from Event where TTIME < 9999999999999");
        sql("insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME,DCSTARTED,CREATIONTIME) values (" + A + ",'arch-a','ArchTest','arch-a',1,0),(" + B + ",'arch-b','ArchTest','arch-b',1,0)");
        sql("insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE) values (990101,'ArchTest','ResponseTime',0),(990102,'ArchTest','ResponseTime2',0)");
        sql("insert into AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,VALUE_COL,ARCHIVEDDATA_TABLENAME,ISARCHIVEING) values (990101,'AM_ManagedObjectData','RESID','RESPONSETIME','AM_ResponseTime_MinMaxAvgData',1),(990102,'AM_ManagedObjectData','RESID','RESPONSETIME','AM_MinMaxAvgData',1)");
        // a sample every 5 min from H0 to H0 + 2 h: A clear, critical (down) every 6th; B warning; one unknown sample of B
        long h0 = ArchiverUtil.roundOffBackWard(System.currentTimeMillis()) - 2 * 3600000L;
        StringBuilder raw = new StringBuilder("insert into AM_ManagedObjectData (RESID,AVAILABILITY,HEALTH,RESPONSETIME,COLLECTIONTIME) values (" + B + ",1,-1,-1," + (h0 + 60000) + ")");
        for (int k = 0; k <= 24; k++)
        {
            raw.append(",(" + A + "," + (k % 6 == 0 ? "0,1" : "1,5") + "," + (100 + k) + "," + (h0 + k * 300000L) + "),(" + B + ",1,4," + (200 + 2 * k) + "," + (h0 + k * 300000L) + ")");
        }
        sql(raw.toString());
        // A down on the hour and up again
        sql("insert into Event (id,text,category,severity,TTIME,source) values (931,'down','990101',1," + h0 + ",'" + A + "'),(932,'up','990101',5," + (h0 + 1800000) + ",'" + A + "')");

        AMDataArchiverImpl archiver = new AMDataArchiverImpl();
        onArchivingThread(archiver::archiveData);
        onArchivingThread(archiver::archiveData);

        long h1 = h0 + 3600000L, h2 = h1 + 3600000L, h3 = h2 + 3600000L;
        // (time, resource, duration): availability, clear, critical, warning, total
        assertEquals(List.of(
            h0 + " " + A + " 1: 0 0 1 0 1", h0 + " " + B + " 1: 1 0 0 1 1",
            h1 + " " + A + " 1: 10 10 2 0 12", h1 + " " + B + " 1: 12 0 0 12 12",
            h2 + " " + A + " 1: 10 10 2 0 12", h2 + " " + B + " 1: 12 0 0 12 12"),
            rows("select ARCHIVEDTIME,RESID,DURATION,AVAILABILITYCOUNT,CLEARCOUNT,CRITICALCOUNT,WARNINGCOUNT,TOTALCOUNT from AM_ManagedObjectHistoryData order by DURATION,ARCHIVEDTIME,RESID"));
        // min, max, sum and count of the response times since the oldest sample, the unknown one left out
        for (String table : new String[] { "AM_ResponseTime_MinMaxAvgData", "AM_MinMaxAvgData" })
        {
            assertEquals(List.of(h2 + " " + A + " 1: 100 124 2800 25", h2 + " " + B + " 1: 200 248 5600 25"),
                rows("select ARCHIVEDTIME,RESID,DURATION,MINVALUE,MAXVALUE,TOTAL,TOTALCOUNT from " + table + " order by ARCHIVEDTIME,RESID"));
        }
        // critical, clear, warning
        assertEquals(List.of(h0 + " " + A + " 1: 1 0 0", h1 + " " + A + " 1: 0 1 0"),
            rows("select ARCHIVEDTIME,RESOURCEID,DURATION,CRITICAL_COUNT,CLEAR_COUNT,WARNING_COUNT from AM_ALERT_COUNT_HISTORY order by DURATION,ARCHIVEDTIME"));

        // the daily roll-up takes the hours before the newest
        onArchivingThread(archiver.new DailyReportGenerator());
        assertEquals(List.of(h2 + " " + A + " 2: 10 10 3 0 13", h2 + " " + B + " 2: 13 0 0 13 13"),
            rows("select ARCHIVEDTIME,RESID,DURATION,AVAILABILITYCOUNT,CLEARCOUNT,CRITICALCOUNT,WARNINGCOUNT,TOTALCOUNT from AM_ManagedObjectHistoryData where DURATION=2 order by RESID"));
        // the next daily (an hour H3 archived) takes its window's hours only (a clear at H3), not the first daily's row at H2
        sql("insert into AM_ManagedObjectHistoryData (ARCHIVEDTIME,RESID,DURATION) values (" + h3 + "," + A + ",1)");
        sql("insert into AM_ALERT_COUNT_HISTORY values (" + h3 + "," + A + ",990101,0,1,0,1)");
        onArchivingThread(archiver.new DailyReportGenerator());
        assertEquals(List.of(h2 + " " + A + " 2: 1 1 0", h3 + " " + A + " 2: 0 1 0"),
            rows("select ARCHIVEDTIME,RESOURCEID,DURATION,CRITICAL_COUNT,CLEAR_COUNT,WARNING_COUNT from AM_ALERT_COUNT_HISTORY where DURATION=2 order by ARCHIVEDTIME"));

        // a statement the program keeps (DBUtil's, cached by the thread that first loads it: at a start, the cleanup's)
        onArchivingThread(() -> AMPreparedStatementHandler.getInstance().getPSId("select MAX(RELATIONSHIPID) from AM_PARENTCHILDMAPPER"));
        assertCp2Idle();
    }

    @Test
    void theFirstMonthlyRollUpBackFillsEachWholeMonthOfDailyRows() throws Exception
    {
        sql("delete from AM_ManagedObjectHistoryData");
        sql("delete from AM_ManagedObject where RESOURCEID=" + A);
        sql("insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME,DCSTARTED,CREATIONTIME) values (" + A + ",'arch-a','ArchTest','arch-a',1,0)");
        // a daily row on the 10th of the month two months back, of last month and of this month; no monthly row yet
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.MONTH, -2);
        long[] monthEnd = new long[3];
        for (int k = 0; k < 3; k++)
        {
            cal.set(Calendar.DAY_OF_MONTH, 10);
            cal.set(Calendar.HOUR_OF_DAY, 12);
            sql("insert into AM_ManagedObjectHistoryData (ARCHIVEDTIME,RESID,DURATION,AVAILABILITYCOUNT,CLEARCOUNT,CRITICALCOUNT,WARNINGCOUNT,TOTALCOUNT) values (" + cal.getTimeInMillis() + "," + A + ",2," + (20 + k) + ",0," + k + ",0,24)");
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DATE));
            cal.set(Calendar.HOUR_OF_DAY, 23);
            monthEnd[k] = cal.getTimeInMillis();
            cal.add(Calendar.MONTH, 1);
        }

        onArchivingThread(new AMDataArchiverImpl().new MonthlyReportGenerator());

        // each whole month, stamped with its last day at 23:00; this month is not whole yet
        assertEquals(List.of(monthEnd[0] + " " + A + " 3: 20 0 0 0 24", monthEnd[1] + " " + A + " 3: 21 0 1 0 24"),
            rows("select ARCHIVEDTIME,RESID,DURATION,AVAILABILITYCOUNT,CLEARCOUNT,CRITICALCOUNT,WARNINGCOUNT,TOTALCOUNT from AM_ManagedObjectHistoryData where DURATION=3 order by ARCHIVEDTIME"));
    }

    @Test
    void aConfTypesQuotedColumnIsRolledUpHourly() throws Exception
    {
        sql("delete from AM_ManagedObject where TYPE='ArchTestConf'");
        sql("delete from AM_ARCHTESTCONF_DATA");
        sql("delete from AM_MinMaxAvgData where ATTRIBUTEID=990103");
        sql("delete from AM_ATTRIBUTES_ARCHIVEDTIME_MAPPING where NAME like 'AM_ARCHTESTCONF_DATA#%'");
        sql("insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME,DCSTARTED,CREATIONTIME) values (" + C + ",'arch-c','ArchTestConf','arch-c',1,0)");
        // a sample every 5 min of the hour before the last, values 0..12
        long h0 = ArchiverUtil.roundOffBackWard(System.currentTimeMillis()) - 2 * 3600000L;
        StringBuilder raw = new StringBuilder("insert into AM_ARCHTESTCONF_DATA (RESOURCEID,RESPONSETIME,COLLECTIONTIME,\"walFiles\") values (" + C + ",1," + h0 + ",0)");
        for (int k = 1; k <= 12; k++)
        {
            raw.append(",(" + C + ",1," + (h0 + k * 300000L) + "," + k + ")");
        }
        sql(raw.toString());

        onArchivingThread(new AMDataArchiverImpl()::archiveData);

        assertEquals(List.of((h0 + 3600000L) + " " + C + " 1: 0 12 78 13"),
            rows("select ARCHIVEDTIME,RESID,DURATION,MINVALUE,MAXVALUE,TOTAL,TOTALCOUNT from AM_MinMaxAvgData where ATTRIBUTEID=990103"));
    }

    @Test
    void theDataCleanupDeletesRawRowsOlderThanTheRetentionAndGivesItsConnectionsBack() throws Exception
    {
        // a monitor of a type whose attribute is polled into AM_ManagedObjectData, as a type's seed rows leave it
        sql("delete from AM_ManagedObjectData where RESID=" + D);
        sql("delete from AM_ManagedObject where RESOURCEID=" + D);
        sql("delete from AM_ATTRIBUTES where ATTRIBUTEID=990104");
        sql("delete from AM_ATTRIBUTES_EXT where ATTRIBUTEID=990104");
        sql("insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME,DCSTARTED,CREATIONTIME) values (" + D + ",'arch-d','ArchTestClean','arch-d',1,0)");
        sql("insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE) values (990104,'ArchTestClean','Availability',1)");
        sql("insert into AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,VALUE_COL,COLTIME_VAL) values (990104,'AM_ManagedObjectData','RESID','AVAILABILITY','COLLECTIONTIME')");
        // raw rows 40 days and 6 hours old, past the 5 hours the cleanup keeps them, and one a minute old
        long now = System.currentTimeMillis();
        sql("insert into AM_ManagedObjectData (RESID,AVAILABILITY,HEALTH,RESPONSETIME,COLLECTIONTIME) values (" + D + ",1,5,7," + (now - 40 * 86400000L) + "),(" + D + ",1,5,7," + (now - 6 * 3600000L) + "),(" + D + ",1,5,7," + (now - 60000) + ")");

        // the start calls the process, the main scheduler runs it; both rename their thread to ...#DataCleanUpProcess (pool cp2)
        AMDataCleanupProcess cleanup = new AMDataCleanupProcess();
        onThread("AMDataCleanupProcess", () -> cleanup.callMain(new String[0]));
        onThread("main-1", cleanup);

        assertEquals(List.of((now - 60000) + " " + D + " 1:"), rows("select COLLECTIONTIME,RESID,AVAILABILITY from AM_ManagedObjectData where RESID=" + D));
        assertCp2Idle();
    }

    private static void assertCp2Idle()
    {
        for (String pool : AMConnectionPool.getHikariPoolStats().split("\n"))
        {
            if (pool.contains("'cp2'"))
            {
                assertEquals("active=0", pool.substring(pool.indexOf("active=")).split(" ")[0], pool);
            }
        }
    }

    @Test
    void aClassicTypesResponseTimeIsRolledUpHourly() throws Exception
    {
        // a URL monitor's response time as the seed file defines it
        sql("delete from AM_ATTRIBUTES_EXT where ATTRIBUTEID=410");
        sql("delete from AM_ATTRIBUTES where ATTRIBUTEID=410");
        for (String line : Files.readAllLines(Path.of("conf", "AM_InsertQueries_15010.conf")))
        {
            if (line.contains(" values (410,"))
            {
                sql(line);
            }
        }
        sql("delete from AM_ManagedObjectHistoryData");
        sql("delete from AM_RESPONSETIME_MinMaxAvgData where ATTRIBUTEID=410");
        sql("delete from AM_ManagedObjectData where RESID=" + E);
        sql("delete from AM_ManagedObject where RESOURCEID=" + E);
        sql("insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME,DCSTARTED,CREATIONTIME) values (" + E + ",'arch-url','UrlMonitor','arch-url',1,0)");
        try
        {
            // a poll every 5 min of the hour before this one, response times 300..312 ms, and one of this hour
            long h0 = ArchiverUtil.roundOffBackWard(System.currentTimeMillis()) - 3600000L;
            StringBuilder raw = new StringBuilder("insert into AM_ManagedObjectData (RESID,AVAILABILITY,HEALTH,RESPONSETIME,COLLECTIONTIME) values (" + E + ",1,5,300," + (h0 + 60000) + "),(" + E + ",1,5,999," + (h0 + 3660000) + ")");
            for (int k = 1; k <= 12; k++)
            {
                raw.append(",(" + E + ",1,5," + (300 + k) + "," + (h0 + k * 300000L) + ")");
            }
            sql(raw.toString());

            onArchivingThread(new AMDataArchiverImpl()::archiveData);

            assertEquals(List.of((h0 + 3600000L) + " " + E + " 1: 300 312 3978 13"),
                rows("select ARCHIVEDTIME,RESID,DURATION,MINVALUE,MAXVALUE,TOTAL,TOTALCOUNT from AM_RESPONSETIME_MinMaxAvgData where ATTRIBUTEID=410"));
        }
        finally
        {
            sql("delete from AM_ManagedObjectData where RESID=" + E);
            sql("delete from AM_ManagedObject where RESOURCEID=" + E);
        }
    }

    @Test
    void anAdminServersRerunOfTheMigrationAfterItsSwapKeepsTheLiveTable() throws Exception
    {
        // the swap ran (the BIGINT temp table renamed to the live name, the backup dropped), but its status was not written
        System.setProperty("webnms.rootdir", new File(".").getCanonicalPath());
        sql("drop table if exists AM_ARCHTESTMIG_MinMaxAvgData_OLD_BACKUP");
        sql("drop table if exists AM_ARCHTESTMIG_MinMaxAvgData");
        sql("create table AM_ARCHTESTMIG_MinMaxAvgData (ARCHIVEDTIME BIGINT NOT NULL,RESID BIGINT NOT NULL,DURATION INTEGER,ATTRIBUTEID INTEGER,MINVALUE BIGINT,MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT)");
        sql("insert into AM_ARCHTESTMIG_MinMaxAvgData values (" + A + ",990104,3600000,990103,1,2,3,2)");
        sql("delete from AM_ARCHIVAL_TABLE_MIGRATION where TABLE_NAME='AM_ARCHTESTMIG_MinMaxAvgData'");
        sql("insert into AM_ARCHIVAL_TABLE_MIGRATION (STATUS,TABLE_NAME,TEMP_TABLE) values ('COPY_COMPLETED','AM_ARCHTESTMIG_MinMaxAvgData','AM_ARCHTESTMIG_ARCHIVAL_TEMP')");
        EnterpriseUtil.isAdminServer = true;
        try
        {
            new ArchivalTableIDTypeUpdater("AM_ARCHTESTMIG_MinMaxAvgData").startUpdate();
        }
        finally
        {
            EnterpriseUtil.isAdminServer = false;
        }
        assertEquals(List.of("990104 " + A + " 990103: 1 2"), rows("select RESID,ARCHIVEDTIME,ATTRIBUTEID,MINVALUE,MAXVALUE from AM_ARCHTESTMIG_MinMaxAvgData"));
        sql("drop table AM_ARCHTESTMIG_MinMaxAvgData");
    }

    private static void onArchivingThread(Runnable run) throws Exception
    {
        onThread("Archiving-test", run);
    }

    private static void onThread(String name, Runnable run) throws Exception
    {
        Thread thread = new Thread(run, name);
        thread.start();
        thread.join();
    }

    private static void sql(String sql) throws Exception
    {
        AMConnectionPool.executeUpdateStmt(sql);
    }

    /** The rows of the test's monitors, as "c1 c2 c3: c4 c5 ..." */
    private static List<String> rows(String sql) throws Exception
    {
        List<String> rows = new ArrayList<String>();
        ResultSet rs = AMConnectionPool.executeQueryStmt(sql);
        try
        {
            while (rs.next())
            {
                if (rs.getLong(2) != A && rs.getLong(2) != B && rs.getLong(2) != C && rs.getLong(2) != D && rs.getLong(2) != E)
                {
                    continue;
                }
                StringBuilder row = new StringBuilder(rs.getLong(1) + " " + rs.getLong(2) + " " + rs.getLong(3) + ":");
                for (int i = 4; i <= rs.getMetaData().getColumnCount(); i++)
                {
                    row.append(' ').append(rs.getLong(i));
                }
                rows.add(row.toString());
            }
        }
        finally
        {
            AMConnectionPool.closeResultSet(rs);
        }
        return rows;
    }
}
