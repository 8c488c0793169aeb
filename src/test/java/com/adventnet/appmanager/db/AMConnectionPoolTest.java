package com.adventnet.appmanager.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

import com.adventnet.appmanager.util.Constants;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.NmsUtil;

import jdbc.CreateSchema;

/**
 * Runs in the program's home (the working folder holds conf/ and dbutil/, with PostgreSQL set up
 * as the README says): creates the schema from the home's files, starts the pools and writes and
 * reads rows the way the jobs do.
 */
class AMConnectionPoolTest
{
    @Test
    void writesAndReadsRowsThroughThePoolsAndTheQueryCatalog() throws Exception
    {
        String home = new File(".").getCanonicalPath();
        CreateSchema schema = new CreateSchema();
        schema.init(new String[] { "NMS_HOME", home });
        schema.closeAllConnections();

        // the store's pool, as NmsUtil.init makes it from database_params.conf
        DBParamsParser params = DBParamsParser.getInstance(new File(home, "conf" + File.separator + "database_params.conf"));
        NmsUtil.relapi = new RelationalAPI(params.getURL(), params.getUserName(), params.getPassword(), params.getDriverName(), true);
        NmsUtil.relapi.getConnectionPool().createConnection(params.getNumberOfTransactionalConnections(), params.getNumberOfNonTransactionalConnections());
        AMConnectionPool.getInstance();
        assertTrue(DBQueryUtil.isPgsql());

        long id = 900000000L + (System.currentTimeMillis() % 1000000L);
        removeRows(id);

        // monitors added the way AMManagedObjectDao adds them: a pooled statement fetched by id
        int insertId = AMConnectionPool.getPreparedStatementID("INSERT INTO AM_ManagedObject ( RESOURCEID, RESOURCENAME, Type, DISPLAYNAME, DESCRIPTION ,DCSTARTED,CREATIONTIME ) VALUES (?,?, ?, ?, ?,?,?) ");
        for (long resourceId = id; resourceId <= id + 2; resourceId++)
        {
            PreparedStatementWrapper psw = AMConnectionPool.fetchPreparedStatement(insertId);
            try
            {
                PreparedStatement stmt = psw.getPreparedStatement();
                stmt.setLong(1, resourceId);
                stmt.setString(2, "host" + resourceId);
                stmt.setString(3, resourceId == id ? "HAI" : "Linux");
                stmt.setString(4, "Host " + resourceId);
                stmt.setString(5, "added by the test");
                stmt.setInt(6, 1);
                stmt.setLong(7, System.currentTimeMillis());
                assertEquals(1, AMConnectionPool.executeUpdateStmt(stmt));
            }
            finally
            {
                AMConnectionPool.returnPreparedStatement(psw);
            }
        }
        update("insert into AM_PARENTCHILDMAPPER (PARENTID,CHILDID,RELATIONSHIPID) values (?,?,0)", id, id + 1);
        update("insert into AM_PARENTCHILDMAPPER (PARENTID,CHILDID,RELATIONSHIPID) values (?,?,0)", id + 1, id + 2);

        // read back on a web request thread, which the Hikari pool cp1 serves
        AtomicReference<String> name = new AtomicReference<String>();
        Thread request = new Thread(() -> {
            PreparedStatement select = null;
            ResultSet names = null;
            try
            {
                select = AMConnectionPool.getPreparedStatement("select RESOURCENAME from AM_ManagedObject where RESOURCEID=?");
                select.setLong(1, id + 2);
                names = AMConnectionPool.executeQuery(select);
                if (names.next())
                {
                    name.set(names.getString(1));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                AMConnectionPool.closeResultSetandPrepStmt(names, select);
            }
        }, "http-nio-9090-exec-1");
        request.start();
        request.join();
        assertEquals("host" + (id + 2), name.get());

        // the root parents of a deleted monitor, from the query catalog as AMMODeletionAuditUtil asks it
        PreparedStatement ps = AMConnectionPool.getPreparedStatement(String.format(DBQueryUtil.getDBQuery("am.mo.deletion.audit.query"), "?"));
        ResultSet rs = null;
        try
        {
            ps.setLong(1, id + 2);
            rs = AMConnectionPool.executeQuery(ps);
            assertTrue(rs.next());
            assertEquals(id + 2, rs.getLong("childid"));
            assertEquals(id, rs.getLong("root_parentid"));
            assertFalse(rs.next());
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        // a prepared batch that links a monitor, unlinks it and links it again runs in that order: the link stays
        String link = "insert into AM_PARENTCHILDMAPPER (PARENTID,CHILDID,RELATIONSHIPID) values (?,?,0)";
        AMBatchStmtExecutor.executeBatchPreparedList(Arrays.asList(link, "delete from AM_PARENTCHILDMAPPER where PARENTID=? and CHILDID=?", link),
                Arrays.asList(Arrays.<Object>asList(id, id + 2), Arrays.<Object>asList(id, id + 2), Arrays.<Object>asList(id, id + 2)), false);
        ps = AMConnectionPool.getPreparedStatement("select count(*) from AM_PARENTCHILDMAPPER where PARENTID=? and CHILDID=?");
        try
        {
            ps.setLong(1, id);
            ps.setLong(2, id + 2);
            rs = AMConnectionPool.executeQuery(ps);
            assertTrue(rs.next());
            assertEquals(1, rs.getInt(1));
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        // a value kept encrypted in DBPOLL (pgcrypto), written twice and read back decrypted
        String key = "TESTKEY" + id;
        DBQueryUtil.insertOrUpdateDBPoll(key, "first", Constants.ENCODEKEY);
        DBQueryUtil.insertOrUpdateDBPoll(key, "second", Constants.ENCODEKEY);
        ps = AMConnectionPool.getPreparedStatement("select " + DBQueryUtil.AES_DECRYPT("VALUESTRING", "'" + Constants.ENCODEKEY + "'") + " as VALUE, VALUESTRING from DBPOLL where KEYSTRING=?");
        try
        {
            ps.setString(1, key);
            rs = AMConnectionPool.executeQuery(ps);
            assertTrue(rs.next());
            assertEquals("second", rs.getString("VALUE"));
            assertFalse(new String(rs.getBytes("VALUESTRING"), "ISO-8859-1").contains("second"));
            assertFalse(rs.next());
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        update("delete from DBPOLL where KEYSTRING=?", key);
        removeRows(id);
    }

    private static void removeRows(long id) throws Exception
    {
        update("delete from AM_PARENTCHILDMAPPER where CHILDID in (?,?)", id + 1, id + 2);
        update("delete from AM_ManagedObject where RESOURCEID in (?,?,?)", id, id + 1, id + 2);
    }

    private static int update(String sql, Object... values) throws Exception
    {
        PreparedStatement ps = AMConnectionPool.getPreparedStatement(sql);
        try
        {
            for (int i = 0; i < values.length; i++)
            {
                ps.setObject(i + 1, values[i]);
            }
            return AMConnectionPool.executeUpdateStmt(ps);
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
