package com.adventnet.appmanager.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

import com.adventnet.appmanager.db.AMConnectionPool;

import jdbc.CreateSchema;

/**
 * After a QPM is applied on a server, the older QPMs still pending there are marked SKIPPED on that
 * server only; the same QPMs pending on another server stay as they are.
 */
class QPMDetailsUtilTest
{
    @Test
    void olderPendingQPMsAreSkippedOnlyOnTheServerThatApplied() throws Exception
    {
        CreateSchema schema = new CreateSchema();
        schema.init(new String[] { "NMS_HOME", new File(".").getCanonicalPath() });
        schema.closeAllConnections();
        AMConnectionPool.getInstance();
        String older = "qpmtest_" + System.currentTimeMillis() + "_1.ppm", applied = older.replace("_1.ppm", "_2.ppm");
        String insert = "insert into AM_QPM_DETAILS (QPMNAME, SERVERID, DOWNLOADSTATUS, UPGRADESTATUS, MODIFIEDTIME) values (?,?,?,?,?)";
        Connection connection = AMConnectionPool.getConnection();
        try
        {
            for (Object[] row : new Object[][] { { older, 1, "NONE", 100L }, { older, 2, "NONE", 100L }, { applied, 1, "COMPLETED", 500L } })
            {
                try (PreparedStatement ps = connection.prepareStatement(insert))
                {
                    ps.setString(1, (String) row[0]);
                    ps.setInt(2, (Integer) row[1]);
                    ps.setString(3, "COMPLETED");
                    ps.setString(4, (String) row[2]);
                    ps.setLong(5, (Long) row[3]);
                    ps.executeUpdate();
                }
            }
            Method skip = QPMDetailsUtil.class.getDeclaredMethod("updateSkippedQPMDetails", int.class, String.class, Connection.class);
            skip.setAccessible(true);
            skip.invoke(null, 1, applied, connection);

            assertEquals("SKIPPED", status(connection, older, 1));
            assertEquals("NONE", status(connection, older, 2));
        }
        finally
        {
            try (PreparedStatement ps = connection.prepareStatement("delete from AM_QPM_DETAILS where QPMNAME in (?,?)"))
            {
                ps.setString(1, older);
                ps.setString(2, applied);
                ps.executeUpdate();
            }
            AMConnectionPool.closeConnection(connection);
        }
    }

    private static String status(Connection connection, String qpm, int server) throws Exception
    {
        try (PreparedStatement ps = connection.prepareStatement("select UPGRADESTATUS from AM_QPM_DETAILS where QPMNAME=? and SERVERID=?"))
        {
            ps.setString(1, qpm);
            ps.setInt(2, server);
            try (ResultSet rs = ps.executeQuery())
            {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }
}
