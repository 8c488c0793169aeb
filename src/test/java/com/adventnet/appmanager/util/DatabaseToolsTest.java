package com.adventnet.appmanager.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.server.framework.AMReinitialize;
import com.adventnet.nms.util.DBParamsParser;
import com.me.apm.server.audit.AuditTableHandler;
import com.me.apm.server.audit.AuditUtil;

import java.io.File;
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
 * rows, AMReinitialize -MODE DATA on a database holding collected data. The home's schema is
 * created before and again after (the start creates the tables DATA drops).
 */
class DatabaseToolsTest
{
    static Connection db;

    @BeforeAll
    static void schema() throws Exception
    {
        System.setProperty("webnms.rootdir", new File(".").getCanonicalPath());
        createSchema();
        DBParamsParser params = DBParamsParser.getInstance(new File("conf" + File.separator + "database_params.conf"));
        db = DriverManager.getConnection(params.getURL(), params.getUserName(), params.getPassword());
    }

    @AfterAll
    static void restoreSchema() throws Exception
    {
        db.close();
        createSchema();
    }

    @Test
    void resetPasswordSetsTheAdminPasswordOfAFreshInstallation() throws Exception
    {
        // the rows of a fresh installation: the admin account and the audit table its first start creates
        try (Statement st = db.createStatement())
        {
            st.executeUpdate("insert into AM_UserPasswordTable (USERID,USERNAME,PASSWORD,ALGORITHM) select 1,'admin','" + BCrypt.hashpw("admin", BCrypt.gensalt()) + "','bcrypt' where not exists (select 1 from AM_UserPasswordTable where USERNAME='admin')");
            st.executeUpdate("insert into AM_GLOBALCONFIG (NAME,VALUE) select 'audit.changes.tablecount','0' where not exists (select 1 from AM_GLOBALCONFIG where NAME='audit.changes.tablecount')");
            st.executeUpdate("insert into AM_SERVERCONFIG (NAME,VALUE) select 'am.audit.tables.rowscount','100000' where not exists (select 1 from AM_SERVERCONFIG where NAME='am.audit.tables.rowscount')");
        }
        new AuditTableHandler(AuditUtil.CATEGORY_AUDITCHANGES).run();
        String audit = "AM_AUDIT_CHANGES_" + value("select VALUE from AM_GLOBALCONFIG where NAME='audit.changes.tablecount'");
        String before = value("select PASSWORD from AM_UserPasswordTable where USERNAME='admin'");
        long audits = Long.parseLong(value("select count(*) from " + audit));
        try
        {
            ResetPassword.main(new String[] { "N3w-Adm1n#pw" });
            assertTrue(BCrypt.checkpw("N3w-Adm1n#pw", value("select PASSWORD from AM_UserPasswordTable where USERNAME='admin'")));
            assertEquals(audits + 1, Long.parseLong(value("select count(*) from " + audit)));
        }
        finally
        {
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
        long id = 900000000L + System.currentTimeMillis() % 1000000L;
        try (Statement st = db.createStatement())
        {
            st.executeUpdate("insert into Event (ID,TEXT,CATEGORY,SEVERITY,TTIME,SOURCE,ENTITY,OWNERNAME) values (" + id + ",'collected','Test',1," + System.currentTimeMillis() + "," + id + ",'ent','NULL')");
        }
        AMReinitialize.main(new String[] { "-MODE", "DATA" });
        assertFalse(exists("event"));
        assertFalse(exists("alert"));
        assertTrue(exists("am_managedobject"));
        assertTrue(exists("am_userpasswordtable"));
    }

    private static void createSchema() throws Exception
    {
        CreateSchema schema = new CreateSchema();
        schema.init(new String[] { "NMS_HOME", new File(".").getCanonicalPath() });
        schema.closeAllConnections();
    }

    private static boolean exists(String table) throws Exception
    {
        return !"0".equals(value("select count(*) from pg_tables where schemaname='public' and tablename='" + table + "'"));
    }

    private static String value(String query) throws Exception
    {
        try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery(query))
        {
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
