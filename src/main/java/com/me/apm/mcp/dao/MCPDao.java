package com.me.apm.mcp.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Database access of the MCP (AI agents) tables AM_MCP_*.
 */
public class MCPDao {

    /**
     * The next free id of table.column inside this server's id block (block 0 on the admin server,
     * the managed server's index otherwise), so ids made on different servers never collide; the
     * first id of an empty block is its start plus one. table and column are the caller's
     * constants, never user input.
     */
    public static long getNextRangedId(String table, String column) throws Exception {
        long serverIndex = EnterpriseUtil.isAdminServer() ? 0 : EnterpriseUtil.getManagedServerIndex();
        long rangeStart = serverIndex * EnterpriseUtil.RANGE;
        long rangeEnd = rangeStart + EnterpriseUtil.RANGE;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT MAX(" + column + ") FROM " + table + " WHERE " + column + " > ? AND " + column + " < ?");
            ps.setLong(1, rangeStart);
            ps.setLong(2, rangeEnd);
            rs = AMConnectionPool.executeQuery(ps);
            long max = rs.next() ? rs.getLong(1) : 0L;
            return (max > rangeStart ? max : rangeStart) + 1;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }
}
