package com.adventnet.appmanager.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.server.framework.AMReinitialize;
import com.adventnet.nms.security.authentication.NmsAuthenticationManager;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtilsBE;
import com.adventnet.nms.util.PureServerUtilsFE;
import com.adventnet.security.authorization.SecurityConfReader;
import com.me.apm.server.audit.AuditTableHandler;
import com.me.apm.server.audit.AuditUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import jdbc.CreateSchema;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mindrot.jbcrypt.BCrypt;

/**
 * The tools that work on the installation's database with no server running, run in the home as
 * their users run them (webnms.rootdir the working folder): ResetPassword on a fresh installation's
 * rows, whose password the web client's sign-in then takes, AMReinitialize -MODE DATA on a database
 * holding collected data, which leaves the partition records of the tables it drops as a fresh
 * installation has them. The home's schema is created before and again after (the start creates the
 * tables DATA drops).
 */
class DatabaseToolsTest
{
    static Connection db;

    @BeforeAll
    static void schema() throws Exception
    {
        // The tools find conf relative to webnms.rootdir. It is cleared later to check the no-root
        // form.
        System.setProperty("webnms.rootdir", new File(".").getCanonicalPath());
        createSchema();
        DBParamsParser params = DBParamsParser.getInstance(new File("conf" + File.separator + "database_params.conf"));
        db = DriverManager.getConnection(params.getURL(), params.getUserName(), params.getPassword());
    }

    @AfterAll
    static void restoreSchema() throws Exception
    {
        db.close();
        // AMReinitialize -MODE DATA drops tables, so the schema is made again for tests that run
        // afterwards.
        createSchema();
    }

    @Test
    void resetPasswordSetsTheAdminPasswordOfAFreshInstallation() throws Exception
    {
        // the rows of a fresh installation: the admin account, the audit table and the security data its first start makes
        try (Statement st = db.createStatement())
        {
            // "where not exists" lets a rerun on the same database leave one admin row and one of
            // each setting.
            st.executeUpdate("insert into AM_UserPasswordTable (USERID,USERNAME,PASSWORD,ALGORITHM) select 1,'admin','" + BCrypt.hashpw("admin", BCrypt.gensalt()) + "','bcrypt' where not exists (select 1 from AM_UserPasswordTable where USERNAME='admin')");
            st.executeUpdate("insert into AM_GLOBALCONFIG (NAME,VALUE) select 'audit.changes.tablecount','0' where not exists (select 1 from AM_GLOBALCONFIG where NAME='audit.changes.tablecount')");
            st.executeUpdate("insert into AM_SERVERCONFIG (NAME,VALUE) select 'am.audit.tables.rowscount','100000' where not exists (select 1 from AM_SERVERCONFIG where NAME='am.audit.tables.rowscount')");
        }
        // This makes the audit table that is numbered by audit.changes.tablecount and read below.
        new AuditTableHandler(AuditUtil.CATEGORY_AUDITCHANGES).run();
        DBParamsParser params = DBParamsParser.getInstance(new File("conf" + File.separator + "database_params.conf"));
        NmsUtil.relapi = new RelationalAPI(params.getURL(), params.getUserName(), params.getPassword(), params.getDriverName(), false);
        new SecurityConfReader().process(NmsUtil.relapi, ".");
        String audit = "AM_AUDIT_CHANGES_" + value("select VALUE from AM_GLOBALCONFIG where NAME='audit.changes.tablecount'");
        String before = value("select PASSWORD from AM_UserPasswordTable where USERNAME='admin'");
        long audits = Long.parseLong(value("select count(*) from " + audit));
        Path security = Paths.get("conf", "securitydbData.xml");
        // The file's bytes are kept so that the finally block can write them back unchanged.
        byte[] shipped = Files.readAllBytes(security);
        try
        {
            // as the README writes it: no root given
            System.clearProperty("webnms.rootdir");
            ResetPassword.main(new String[] { "N3w-Adm1n#pw" });
            // The stored hash must be bcrypt of the new password, not the text itself.
            assertTrue(BCrypt.checkpw("N3w-Adm1n#pw", value("select PASSWORD from AM_UserPasswordTable where USERNAME='admin'")));
            // Each reset writes exactly one audit row.
            assertEquals(audits + 1, Long.parseLong(value("select count(*) from " + audit)));

            // the next start loads the security data (NmsAuthManager) and registers the sign-in's
            // authentication (NmsAuthenticationManager); the web client's sign-in takes the new password only
            new SecurityConfReader().process(NmsUtil.relapi, ".");
            PureServerUtilsBE.rmiBind = false;
            new NmsAuthenticationManager().callMain(new String[0]);
            assertTrue(PureServerUtilsFE.isPasswordCorrect("admin", "N3w-Adm1n#pw"));
            // The old password must be refused after the reset, not merely the new one accepted.
            assertFalse(PureServerUtilsFE.isPasswordCorrect("admin", "admin"));
        }
        finally
        {
            // The old hash goes back, so the next run starts from admin/admin again.
            Files.write(security, shipped);
            try (PreparedStatement ps = db.prepareStatement("update AM_UserPasswordTable set PASSWORD=? where USERNAME='admin'"))
            {
                ps.setString(1, before);
                ps.executeUpdate();
            }
        }
    }

    @Test
    void reinitializeDataDropsTheCollectedDataAndKeepsTheConfiguration() throws Exception
    {
        // The ID lies between 900000000 and 900999999 and changes per run. For example, millis
        // ending in 123456 gives 900123456.
        long id = 900000000L + System.currentTimeMillis() % 1000000L;
        try (Statement st = db.createStatement())
        {
            st.executeUpdate("insert into Event (ID,TEXT,CATEGORY,SEVERITY,TTIME,SOURCE,ENTITY,OWNERNAME) values (" + id + ",'collected','Test',1," + System.currentTimeMillis() + "," + id + ",'ent','NULL')");
            // the records of a table the start has partitioned (Event stands for the partitioned tables DATA drops)
            st.executeUpdate("insert into AM_TABLE_PARTITION_METADATA (TABLE_NAME,PARTITION_STATUS,START_RANGE,END_RANGE) values ('EVENT','INITIALIZED',1,2)");
            st.executeUpdate("insert into AM_PARTITION_TABLE_SCHEMA (TABLE_NAME,SCHEMA_CREATED) values ('EVENT','YES')");
        }
        try
        {
            AMReinitialize.main(new String[] { "-MODE", "DATA" });
            // Table names are lowercase because PostgreSQL stores unquoted names folded to lower
            // case, and pg_tables lists them that way.
            assertFalse(exists("event"));
            assertFalse(exists("alert"));
            assertTrue(exists("am_managedobject"));
            assertTrue(exists("am_userpasswordtable"));
            // as a fresh installation has them: the next start partitions the table again
            assertEquals("NOT_INITIALIZED 0 0 NO", value("select m.PARTITION_STATUS||' '||m.START_RANGE||' '||m.END_RANGE||' '||s.SCHEMA_CREATED from AM_TABLE_PARTITION_METADATA m, AM_PARTITION_TABLE_SCHEMA s where m.TABLE_NAME='EVENT' and s.TABLE_NAME='EVENT'"));
        }
        finally
        {
            try (Statement st = db.createStatement())
            {
                // This removes both EVENT rows whether DATA reset them or the test failed first.
                st.executeUpdate("delete from AM_TABLE_PARTITION_METADATA where TABLE_NAME='EVENT'");
                st.executeUpdate("delete from AM_PARTITION_TABLE_SCHEMA where TABLE_NAME='EVENT'");
            }
        }
    }

    private static void createSchema() throws Exception
    {
        CreateSchema schema = new CreateSchema();
        schema.init(new String[] { "NMS_HOME", new File(".").getCanonicalPath() });
        schema.closeAllConnections();
    }

    private static boolean exists(String table) throws Exception
    {
        // pg_tables ties this check to PostgreSQL and the public schema.
        return !"0".equals(value("select count(*) from pg_tables where schemaname='public' and tablename='" + table + "'"));
    }

    private static String value(String query) throws Exception
    {
        try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery(query))
        {
            // Null stands for a query with no row.
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
