package com.adventnet.appmanager.dbprocesses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbprocesses.schedule.ScheduledBackupThread;
import com.adventnet.appmanager.util.CustomDBUtil;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.NmsUtil;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;
import jdbc.CreateSchema;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

/**
 * A backup of the home's database (pg_dump from the PATH) is a zip with the conf files and the dump, and its
 * status row ends EXECUTED; RestoreData restores the zip into a fresh database with the same rows (the database
 * user needs CREATEDB: RestoreData drops and creates the database); a zip that does not exist is refused and the
 * restore ends. Runs in the home, the pools only.
 */
class BackupRestoreTest
{
    private static final String[] TABLES = { "AM_ManagedObject", "AM_GLOBALCONFIG", "AM_ATTRIBUTES", "Event" };

    @Test
    void theBackupZipHoldsTheConfFilesAndTheDumpAndRestoresIntoAFreshDatabase() throws Exception
    {
        String home = new File(".").getCanonicalPath();
        System.setProperty("webnms.rootdir", home);
        CreateSchema schema = new CreateSchema();
        schema.init(new String[] { "NMS_HOME", home });
        schema.closeAllConnections();
        DBParamsParser params = DBParamsParser.getInstance(new File(home, "conf" + File.separator + "database_params.conf"));
        NmsUtil.relapi = new RelationalAPI(params.getURL(), params.getUserName(), params.getPassword(), params.getDriverName(), true);
        NmsUtil.relapi.getConnectionPool().createConnection(params.getNumberOfTransactionalConnections(), params.getNumberOfNonTransactionalConnections());
        AMConnectionPool.getInstance();

        // the backup page's "backup now": the backup thread with its status row
        assertEquals("Started", ScheduledBackupThread.executeBackupFromWebClient("all"));
        String status = "EXECUTING", name = null;
        for (int i = 0; i < 120 && "EXECUTING".equals(status); i++)
        {
            Thread.sleep(1000);
            ResultSet rs = AMConnectionPool.executeQueryStmt("select STATUS, BACKUPNAME from AM_DBBackupDetails where ID = (select max(ID) from AM_DBBackupDetails)");
            rs.next();
            status = rs.getString(1);
            name = rs.getString(2);
            AMConnectionPool.closeResultSet(rs);
        }
        assertEquals("EXECUTED", status);
        File zip = new File(name, new File(name).getName() + ".zip");
        List<String> entries = new ArrayList<String>();
        try (ZipFile zipFile = new ZipFile(zip))
        {
            zipFile.stream().forEach(e -> entries.add(e.getName()));
        }
        assertTrue(entries.contains("working/conf/database_params.conf") && entries.contains("conf/AMServer.properties"), entries.toString());
        assertTrue(entries.stream().anyMatch(e -> e.matches("working/backup/backup_all_.*\\.sql")), entries.toString());

        // a second home whose database is a fresh one
        String url = params.getURL(), db = url.substring(url.lastIndexOf('/') + 1).split("\\?")[0], fresh = db + "_restored";
        Path other = Files.createTempDirectory("restorehome");
        FileUtils.copyDirectory(new File(home, "conf"), other.resolve("working/conf").toFile());
        FileUtils.copyDirectory(new File(home, "../conf"), other.resolve("conf").toFile());
        FileUtils.copyDirectory(new File(home, "../bin"), other.resolve("bin").toFile());
        Path conf = other.resolve("working/conf/database_params.conf");
        Files.writeString(conf, Files.readString(conf).replace(url, url.replace("/" + db, "/" + fresh)));
        try (Connection postgres = DriverManager.getConnection(url.replace("/" + db, "/postgres"), params.getUserName(), params.getPassword());
            Statement st = postgres.createStatement())
        {
            st.execute("DROP DATABASE IF EXISTS " + fresh);
            st.execute("CREATE DATABASE " + fresh);
        }
        // RestoreData as its users run it, from the working folder of that home
        Process restore = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path"),
            "-Dwebnms.rootdir=" + other.resolve("working"), RestoreData.class.getName(), zip.getPath())
            .directory(other.resolve("working").toFile()).redirectErrorStream(true).redirectOutput(other.resolve("restore.txt").toFile()).start();
        assertTrue(restore.waitFor(120, TimeUnit.SECONDS));
        assertTrue(Files.readString(other.resolve("restore.txt")).contains("Restore completed successfully"), Files.readString(other.resolve("restore.txt")));

        try (Connection restored = DriverManager.getConnection(url.replace("/" + db, "/" + fresh), params.getUserName(), params.getPassword());
            Connection original = DriverManager.getConnection(url, params.getUserName(), params.getPassword()))
        {
            assertEquals(rows(original), rows(restored));
        }
        try (Connection postgres = DriverManager.getConnection(url.replace("/" + db, "/postgres"), params.getUserName(), params.getPassword());
            Statement st = postgres.createStatement())
        {
            st.execute("DROP DATABASE " + fresh);
        }
        FileUtils.deleteDirectory(new File(name));
        FileUtils.deleteDirectory(new File(home, "../backupLogs"));
    }

    @Test
    void aBackupZipThatDoesNotExistIsRefusedAndTheRestoreEnds() throws Exception
    {
        String home = new File(".").getCanonicalPath();
        Path said = Files.createTempFile("restore", ".txt");
        Process restore = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path"),
            "-Dwebnms.rootdir=" + home, RestoreData.class.getName(), new File(home, "backup_that_is_not_there.zip").getPath())
            .redirectErrorStream(true).redirectOutput(said.toFile()).start();
        assertTrue(restore.waitFor(60, TimeUnit.SECONDS));
        String out = Files.readString(said);
        assertTrue(out.contains("Mentioned Backup file not exist") && out.contains("Restore Failed"), out);
        assertFalse(out.contains("Exception"), out);
    }

    @Test
    void aCountCleanupSelectsOnlyTheBackupsBeyondTheLimit() throws Exception
    {
        String home = new File(".").getCanonicalPath();
        CreateSchema schema = new CreateSchema();
        schema.init(new String[] { "NMS_HOME", home });
        schema.closeAllConnections();
        DBParamsParser params = DBParamsParser.getInstance(new File(home, "conf" + File.separator + "database_params.conf"));
        NmsUtil.relapi = new RelationalAPI(params.getURL(), params.getUserName(), params.getPassword(), params.getDriverName(), true);
        NmsUtil.relapi.getConnectionPool().createConnection(params.getNumberOfTransactionalConnections(), params.getNumberOfNonTransactionalConnections());
        AMConnectionPool.getInstance();
        AMConnectionPool.executeUpdateStmt("delete from AM_ScheduleBackupDetails");
        AMConnectionPool.executeUpdateStmt("delete from AM_DBBackupDetails");
        AMConnectionPool.executeUpdateStmt("insert into AM_ScheduleBackupDetails (CLEANUPTYPE,CLEANUPVALUE) values ('count',2)");
        for (int id = 1; id <= 3; id++)
        {
            AMConnectionPool.executeUpdateStmt("insert into AM_DBBackupDetails (ID,BACKUPNAME,CREATIONTIME) values (" + id + ",'backup" + id + "'," + id + ")");
            assertEquals(id <= 2 ? List.of() : List.of("backup1"), CustomDBUtil.getBackupFilesTobeCleaned());
        }
        AMConnectionPool.executeUpdateStmt("delete from AM_ScheduleBackupDetails");
        AMConnectionPool.executeUpdateStmt("delete from AM_DBBackupDetails");
    }

    private static List<String> rows(Connection con) throws Exception
    {
        List<String> rows = new ArrayList<String>();
        try (Statement st = con.createStatement())
        {
            for (String table : TABLES)
            {
                ResultSet rs = st.executeQuery("select * from " + table);
                int n = rs.getMetaData().getColumnCount();
                while (rs.next())
                {
                    StringBuilder row = new StringBuilder(table);
                    for (int i = 1; i <= n; i++)
                    {
                        row.append('|').append(rs.getString(i));
                    }
                    rows.add(row.toString());
                }
            }
        }
        Collections.sort(rows);
        return rows;
    }
}
