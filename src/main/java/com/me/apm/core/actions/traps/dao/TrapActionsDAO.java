/*
 * Reads and writes SNMP trap action settings for three protocol versions, each kept in its own
 * table (AM_V1_TRAPACTION, AM_V2_TRAPACTION, AM_V3_TRAPACTION) keyed by trap ID. saveTrapAction is
 * the entry point for writes: it checks whether a row with the config's ID exists and then calls
 * that version's insert or update. The global-view flag selects narrower updates that touch only
 * destination and credential columns. The per-version getters map one row into a TrapConfig and
 * attach the version's global enable status, read by getGlobalTrapStatus from a config key that
 * saveGlobalTrapStatus writes as "enable" or "disable". Secret columns are written through
 * placeholders wrapped by DBQueryUtil.encode and read back through decodeToString, and failures in
 * the read, write and save methods are printed and rethrown as a TrapException carrying a
 * TrapErrorCode.
 */
package com.me.apm.core.actions.traps.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.me.apm.core.actions.traps.TrapException;
import com.me.apm.core.actions.traps.TrapHelper;
import com.me.apm.core.actions.traps.model.TrapConfig;
import com.me.apm.core.actions.traps.response.TrapErrorCode;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Holds no fields, so calls share no state. Each database method gets a prepared statement from
 * AMConnectionPool inside try and releases it in finally, so a statement is closed whether the
 * call succeeds or throws.
 */
public class TrapActionsDAO
{
    
    /**
     * Returns the v1 trap row for trapid as a TrapConfig, or null when no row matches. Any
     * exception, including one from the global status lookup, surfaces as TRAP_ACTION_NOT_FOUND. A
     * caller must therefore treat null as a missing row and an exception as a failed read.
     */
    public TrapConfig getv1TrapAction(final long trapid)
    {
        TrapConfig config = null;
        // The community is selected through decodeToString and aliased back to COMMUNITY, so the
        // getString call below can read it by its plain column name.
        final String query = "select DESTINATIONHOST,DESTINATIONPORT," + DBQueryUtil.decodeToString("COMMUNITY") + " AS COMMUNITY,GENERICTYPE,SPECIFICTYPE,ENTERPRISE,MIBNAME,VARBINDS,OBJECTID,MESSAGEFORMAT from AM_V1_TRAPACTION " + "where AM_V1_TRAPACTION.ID=?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, trapid);
            rs = AMConnectionPool.executeQuery(ps);
            
            // Only the first matching row is used; with no row, config stays null and the method
            // returns null.
            if (rs.next())
            {
                config = new TrapConfig();
                config.setTrapId(trapid);
                config.setDestinationAddress(rs.getString("DESTINATIONHOST"));
                config.setDestinationPort(rs.getInt("DESTINATIONPORT"));
                config.setCommunity(rs.getString("COMMUNITY"));
                config.setGenericType(rs.getLong("GENERICTYPE"));
                config.setSpecificType(rs.getLong("SPECIFICTYPE"));
                config.setEnterprise(rs.getString("ENTERPRISE"));
                config.setMibName(rs.getString("MIBNAME"));
                config.setVarbinds(rs.getString("VARBINDS"));
                config.setObjectId(rs.getString("OBJECTID"));
                config.setMessagFormat(rs.getInt("MESSAGEFORMAT"));
                // Status comes from the global per-version setting, not from this row, so every v1
                // config read here carries the same status.
                config.setStatus(getGlobalTrapStatus("v1"));
                config.setVersion("v1");
            }
        }
        catch (final Exception ex)
        {
            ex.printStackTrace();
            // The throw happens inside try, so finally still closes the result set and statement
            // before the exception leaves the method.
            throw new TrapException(TrapErrorCode.TRAP_ACTION_NOT_FOUND.setInfo("version", "v1"), ex);
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return config;
    }
    
    /**
     * Works like getv1TrapAction against AM_V2_TRAPACTION. A single SNMPTRAPOID column replaces
     * the v1 generic type, specific type and enterprise columns, and null is returned when no row
     * matches.
     */
    public TrapConfig getv2TrapAction(final long trapid)
    {
        TrapConfig config = null;
        final String query = "select DESTINATIONHOST,DESTINATIONPORT," + DBQueryUtil.decodeToString("COMMUNITY") + " AS COMMUNITY,SNMPTRAPOID,MIBNAME,VARBINDS,OBJECTID,MESSAGEFORMAT from AM_V2_TRAPACTION " + "where AM_V2_TRAPACTION.ID=?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, trapid);
            rs = AMConnectionPool.executeQuery(ps);
            
            if (rs.next())
            {
                config = new TrapConfig();
                config.setTrapId(trapid);
                config.setDestinationAddress(rs.getString("DESTINATIONHOST"));
                config.setDestinationPort(rs.getInt("DESTINATIONPORT"));
                config.setCommunity(rs.getString("COMMUNITY"));
                config.setSnmpTrapOID(rs.getString("SNMPTRAPOID"));
                config.setMibName(rs.getString("MIBNAME"));
                config.setVarbinds(rs.getString("VARBINDS"));
                config.setObjectId(rs.getString("OBJECTID"));
                config.setMessagFormat(rs.getInt("MESSAGEFORMAT"));
                config.setStatus(getGlobalTrapStatus("v2"));
                config.setVersion("v2");
            }
        }
        catch (final Exception ex)
        {
            ex.printStackTrace();
            throw new TrapException(TrapErrorCode.TRAP_ACTION_NOT_FOUND.setInfo("version", "v2"), ex);
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return config;
    }
    
    /**
     * Reads a v3 row, which has no community. It holds username, engine ID, context, security
     * level, and auth and priv protocols and passwords, with both passwords selected through
     * decodeToString. Returns null when no row matches.
     */
    public TrapConfig getv3TrapAction(final long trapid)
    {
        TrapConfig config = null;
        // The priv password column and its alias are spelled PRIVPASWORD, and the getString call
        // that reads it must use the same spelling.
        final String query = "select DESTINATIONHOST,DESTINATIONPORT,SNMPTRAPOID,USERNAME,ENGINEID,MIBNAME,VARBINDS,OBJECTID,MESSAGEFORMAT,CONTEXTNAME, SECURITYLEVEL, AUTHPROTOCOL, " + DBQueryUtil.decodeToString("AM_V3_TRAPACTION.AUTHPASSWORD") + " as AUTHPASSWORD, PRIVPROTOCOL, " + DBQueryUtil.decodeToString("AM_V3_TRAPACTION.PRIVPASWORD") + " as PRIVPASWORD from AM_V3_TRAPACTION " + "where AM_V3_TRAPACTION.ID=?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, trapid);
            rs = AMConnectionPool.executeQuery(ps);
            
            if (rs.next())
            {
                config = new TrapConfig();
                config.setDestinationAddress(rs.getString("DESTINATIONHOST"));
                config.setDestinationPort(rs.getInt("DESTINATIONPORT"));
                config.setSnmpTrapOID(rs.getString("SNMPTRAPOID"));
                config.setUsername(rs.getString("USERNAME"));
                config.setEngineId(rs.getString("ENGINEID"));
                config.setContext(rs.getString("CONTEXTNAME"));
                config.setSecurityLevel(rs.getString("SECURITYLEVEL"));
                config.setAuthProtocol(rs.getString("AUTHPROTOCOL"));

                // On PostgreSQL the decoded auth password is read as raw bytes
                if (DBQueryUtil.isPgsql()) {
                    // A SQL NULL leaves the auth password unset on the config. Otherwise new
                    // String builds the text from the bytes with the platform default charset.
                    if (rs.getBytes("AUTHPASSWORD") != null) {
                        config.setAuthPassword(new String(rs.getBytes("AUTHPASSWORD")));
                    }
                }
                else {
                    config.setAuthPassword(rs.getString("AUTHPASSWORD"));
                }
                config.setPrivProtocol(rs.getString("PRIVPROTOCOL"));
                config.setPrivPassword(rs.getString("PRIVPASWORD"));
                config.setMibName(rs.getString("MIBNAME"));
                config.setVarbinds(rs.getString("VARBINDS"));
                config.setObjectId(rs.getString("OBJECTID"));
                config.setMessagFormat(rs.getInt("MESSAGEFORMAT"));
                config.setStatus(getGlobalTrapStatus("v3"));
                config.setTrapId(trapid);
                config.setVersion("v3");
            }
        }
        catch (final Exception ex)
        {
            ex.printStackTrace();
            throw new TrapException(TrapErrorCode.TRAP_ACTION_NOT_FOUND.setInfo("version", "v3"), ex);
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return config;
    }
    
    /**
     * Updates an existing v1 row by ID. The full view rewrites every editable column. The global
     * view rewrites only host, port and, when it is non-null, the community, so a null community
     * keeps the stored value.
     */
    public void updateV1TrapAction(final TrapConfig config, final boolean isGlobalView)
    {
        // The full-view form has eleven parameters, with ID last; the community slot is wrapped by
        // encode, matching what the getter decodes.
        String query = "UPDATE AM_V1_TRAPACTION SET DESTINATIONHOST=?, DESTINATIONPORT=?, MIBNAME=?, " + "VARBINDS=?, OBJECTID=?, MESSAGEFORMAT=?, COMMUNITY=" + DBQueryUtil.encode("?") + ", GENERICTYPE=?, SPECIFICTYPE=?, ENTERPRISE=? WHERE ID=?";
        if (isGlobalView)
        {
            query = "UPDATE AM_V1_TRAPACTION SET DESTINATIONHOST=?, DESTINATIONPORT=?, COMMUNITY=" + DBQueryUtil.encode("?")
                    + " WHERE ID=?";
            // Example: a global save with host and port but a null community drops the community
            // clause, leaving three parameters (host, port, ID).
            if (config.getCommunity() == null)
            {
                query = "UPDATE AM_V1_TRAPACTION SET DESTINATIONHOST=?, DESTINATIONPORT=? WHERE ID=?";
            }
        }
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, config.getDestinationAddress());
            ps.setInt(2, config.getDestinationPort());
            
            // Bind indices must follow the query shape chosen above. Global without a community
            // binds the ID at 3, global with a community binds the community at 3 and the ID at 4,
            // and the full view binds the ID at 11.
            if(isGlobalView) {
                if(config.getCommunity() == null)
                {
                    ps.setLong(3, config.getTrapId());
                }
                else
                {
                    ps.setString(3, config.getCommunity());
                    ps.setLong(4, config.getTrapId());
                }
            }
            else {
                ps.setString(3, config.getMibName());
                ps.setString(4, config.getVarbinds());
                ps.setString(5, config.getObjectId());
                ps.setInt(6, config.getMessagFormat());
                // Unlike the global view, the full view binds the community whether or not it is
                // null.
                ps.setString(7, config.getCommunity());
                ps.setLong(8, config.getGenericType());
                ps.setLong(9, config.getSpecificType());
                ps.setString(10, config.getEnterprise());
                ps.setLong(11, config.getTrapId());
            }
            
            AMConnectionPool.executeUpdateStmt(ps);
        }
        catch (final Exception ex)
        {
            ex.printStackTrace();
            // The config is attached to the error info, so the values that failed to save travel
            // with the exception.
            throw new TrapException(TrapErrorCode.TRAP_ACTION_NOT_SAVED.setInfo("version", "v1").setInfo("trapConfig", config), ex);
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
    /**
     * Inserts a new v1 row under the trap ID already set on the config; nothing here generates the
     * key.
     */
    public void insertV1TrapAction(final TrapConfig config)
    {
        // The positional VALUES list depends on the table's column order. The bind order below
        // must follow AM_V1_TRAPACTION's column layout exactly. The community (4) is stored encoded,
        // as the updates store it and sendV1Trap reads it.
        final String query = "INSERT INTO AM_V1_TRAPACTION VALUES (?, ?, ?, " + DBQueryUtil.encode("?") + ", ?, ?, ?, ?, ?, ?, ?)";
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, config.getTrapId());
            ps.setString(2, config.getDestinationAddress());
            ps.setInt(3, config.getDestinationPort());
            ps.setString(4, config.getCommunity());
            ps.setString(5, config.getMibName());
            // Generic and specific type sit between MIB name and enterprise here, while the
            // update's SET list places them after the community. For this positional insert only
            // the table's column order decides positions.
            ps.setLong(6, config.getGenericType());
            ps.setLong(7, config.getSpecificType());
            ps.setString(8, config.getEnterprise());
            ps.setString(9, config.getVarbinds());
            ps.setString(10, config.getObjectId());
            ps.setInt(11, config.getMessagFormat());
            
            AMConnectionPool.executeUpdateStmt(ps);
        }
        catch (final Exception ex)
        {
            ex.printStackTrace();
            throw new TrapException(TrapErrorCode.TRAP_ACTION_NOT_SAVED.setInfo("version", "v1").setInfo("trapConfig", config), ex);
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
    /**
     * Inserts a v2 row keyed by the config's trap ID, with SNMPTRAPOID placed after MIBNAME in the
     * positional list.
     */
    public void insertV2TrapAction(final TrapConfig config)
    {
        // The positional insert relies on AM_V2_TRAPACTION's column order; the community at
        // position 4 is stored encoded, as the updates store it and sendV2Trap reads it.
        final String query = "INSERT INTO AM_V2_TRAPACTION VALUES (?, ?, ?, " + DBQueryUtil.encode("?") + ", ?, ?, ?, ?, ?)";
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, config.getTrapId());
            ps.setString(2, config.getDestinationAddress());
            ps.setInt(3, config.getDestinationPort());
            ps.setString(4, config.getCommunity());
            ps.setString(5, config.getMibName());
            ps.setString(6, config.getSnmpTrapOID());
            ps.setString(7, config.getVarbinds());
            ps.setString(8, config.getObjectId());
            ps.setInt(9, config.getMessagFormat());
            
            AMConnectionPool.executeUpdateStmt(ps);
        }
        catch (final Exception ex)
        {
            ex.printStackTrace();
            throw new TrapException(TrapErrorCode.TRAP_ACTION_NOT_SAVED.setInfo("version", "v2").setInfo("trapConfig", config), ex);
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
    /**
     * Follows the same three shapes as updateV1TrapAction for the v2 table. The full view rewrites
     * every editable column including SNMPTRAPOID, and the global view rewrites only host, port
     * and a non-null community.
     */
    public void updateV2TrapAction(final TrapConfig config, final boolean isGlobalView)
    {
        String query = "UPDATE AM_V2_TRAPACTION SET DESTINATIONHOST=?, DESTINATIONPORT=? ,MIBNAME=?, VARBINDS=?, OBJECTID=?, " + "MESSAGEFORMAT=?, COMMUNITY=" + DBQueryUtil.encode("?") + ", SNMPTRAPOID=? WHERE ID=?";
        if (isGlobalView)
        {
            query = "UPDATE AM_V2_TRAPACTION SET DESTINATIONHOST=?, DESTINATIONPORT=?, COMMUNITY=" + DBQueryUtil.encode("?")
                    + " WHERE ID=?";
            if (config.getCommunity() == null)
            {
                query = "UPDATE AM_V2_TRAPACTION SET DESTINATIONHOST=?, DESTINATIONPORT=? WHERE ID=?";
            }
        }
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, config.getDestinationAddress());
            ps.setInt(2, config.getDestinationPort());
            // Global without a community binds the ID at 3, global with a community binds it at 4,
            // and the full view binds it at 9.
            if(isGlobalView) {
                if(config.getCommunity() == null)
                {
                    ps.setLong(3, config.getTrapId());
                }
                else
                {
                    ps.setString(3, config.getCommunity());
                    ps.setLong(4, config.getTrapId());
                }
            }
            else {
                ps.setString(3, config.getMibName());
                ps.setString(4, config.getVarbinds());
                ps.setString(5, config.getObjectId());
                ps.setInt(6, config.getMessagFormat());
                ps.setString(7, config.getCommunity());
                ps.setString(8, config.getSnmpTrapOID());
                ps.setLong(9, config.getTrapId());
            }
            AMConnectionPool.executeUpdateStmt(ps);
        }
        catch (final Exception ex)
        {
            ex.printStackTrace();
            throw new TrapException(TrapErrorCode.TRAP_ACTION_NOT_SAVED.setInfo("version", "v2").setInfo("trapConfig", config), ex);
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
    /**
     * Inserts a v3 row with sixteen positional values. Positions 7 and 9 are wrapped by encode,
     * and the binds put the priv password at 7 and the auth password at 9, so both secrets land in
     * encoded slots. Security level, protocols and context are stored as given, without the
     * blanking by security level that the updates apply.
     */
    public void insertV3TrapAction(final TrapConfig config)
    {
        final String query = "INSERT INTO AM_V3_TRAPACTION VALUES (?, ?, ?, ?, ?, ?," + DBQueryUtil.encode("?") +" , ?," + DBQueryUtil.encode("?")  + ", ?, ?, ?, ?, ?, ?, ?)";
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, config.getTrapId());
            ps.setString(2, config.getDestinationAddress());
            ps.setInt(3, config.getDestinationPort());
            ps.setString(4, config.getMibName());
            ps.setString(5, config.getSnmpTrapOID());
            ps.setString(6, config.getUsername());
            ps.setString(7, config.getPrivPassword());
            ps.setString(8, config.getAuthProtocol());
            ps.setString(9, config.getAuthPassword());
            ps.setString(10, config.getEngineId());
            ps.setString(11, config.getVarbinds());
            ps.setString(12, config.getObjectId());
            ps.setInt(13, config.getMessagFormat());
            ps.setString(14, config.getContext());
            ps.setString(15, config.getSecurityLevel());
            ps.setString(16, config.getPrivProtocol());
            
            AMConnectionPool.executeUpdateStmt(ps);
        }
        catch (final Exception ex)
        {
            ex.printStackTrace();
            throw new TrapException(TrapErrorCode.TRAP_ACTION_NOT_SAVED.setInfo("version", "v3").setInfo("trapConfig", config), ex);
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
    /**
     * Full-view v3 update in which the security level decides which password columns are
     * rewritten. authPriv rewrites both, authNoPriv rewrites only the auth password, and any other
     * value, including null, rewrites neither, so the stored passwords stay as they are.
     */
    public void updateV3TrapAction(final TrapConfig config)
    {
        boolean updateAuthPassword = false;
        boolean updatePrivPassword = false;
        if ("authPriv".equalsIgnoreCase(config.getSecurityLevel()))
        {
            updateAuthPassword = true;
            updatePrivPassword = true;
        }
        else if ("authNoPriv".equalsIgnoreCase(config.getSecurityLevel()))
        {
            updateAuthPassword = true;
        }
        
        // Base form with no password columns: thirteen SET parameters plus the ID, fourteen in
        // all.
        String query = "update AM_V3_TRAPACTION set DESTINATIONHOST= ?, DESTINATIONPORT=?,MIBNAME=?,VARBINDS=?, OBJECTID=?, MESSAGEFORMAT=?, CONTEXTNAME=?, SNMPTRAPOID=?, USERNAME=?, ENGINEID=?,SECURITYLEVEL=?,AUTHPROTOCOL=?,PRIVPROTOCOL=? where ID=?";
        if (updateAuthPassword && updatePrivPassword)
        {
            query = "update AM_V3_TRAPACTION set DESTINATIONHOST= ?, DESTINATIONPORT=?,MIBNAME=?,VARBINDS=?, OBJECTID=?, MESSAGEFORMAT=?, CONTEXTNAME=?, SNMPTRAPOID=?, USERNAME=?, ENGINEID=?,SECURITYLEVEL=?,AUTHPROTOCOL=?,PRIVPROTOCOL=?,AUTHPASSWORD=" + DBQueryUtil.encode("?") + ",PRIVPASWORD=" + DBQueryUtil.encode("?") + " where ID=?";
        }
        else if (updateAuthPassword)
        {
            query = "update AM_V3_TRAPACTION set DESTINATIONHOST= ?, DESTINATIONPORT=?,MIBNAME=?,VARBINDS=?, OBJECTID=?, MESSAGEFORMAT=?, CONTEXTNAME=?, SNMPTRAPOID=?, USERNAME=?, ENGINEID=?,SECURITYLEVEL=?,AUTHPROTOCOL=?,PRIVPROTOCOL=?,AUTHPASSWORD=" + DBQueryUtil.encode("?") + " where ID=?";
        }
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, config.getDestinationAddress());
            ps.setInt(2, config.getDestinationPort());
            ps.setString(3, config.getMibName());
            ps.setString(4, config.getVarbinds());
            ps.setString(5, config.getObjectId());
            ps.setInt(6, config.getMessagFormat());
            ps.setString(7, config.getContext());
            ps.setString(8, config.getSnmpTrapOID());
            ps.setString(9, config.getUsername());
            ps.setString(10, config.getEngineId());
            ps.setString(11, config.getSecurityLevel());
            // Protocols are normalized to the security level: noAuthNoPriv blanks the auth
            // protocol, and anything other than authPriv blanks the priv protocol. For example,
            // authNoPriv with auth MD5 and priv DES stores MD5 and an empty priv protocol, and a
            // null level keeps the auth protocol but blanks priv.
            ps.setString(12, "noAuthNoPriv".equalsIgnoreCase(config.getSecurityLevel()) ? "" : config.getAuthProtocol());
            ps.setString(13, "authPriv".equalsIgnoreCase(config.getSecurityLevel()) ? config.getPrivProtocol() : "");
            // The password binds must match the query picked earlier. authPriv binds the auth
            // password at 14, the priv password at 15 and the ID at 16. authNoPriv binds the auth
            // password at 14 and the ID at 15, and any other level binds the ID at 14.
            if (updateAuthPassword && updatePrivPassword)
            {
                ps.setString(14, config.getAuthPassword());
                ps.setString(15, config.getPrivPassword());
                ps.setLong(16, config.getTrapId());
            }
            else if (updateAuthPassword)
            {
                ps.setString(14, config.getAuthPassword());
                ps.setLong(15, config.getTrapId());
            }
            else
            {
                ps.setLong(14, config.getTrapId());
            }
            
            AMConnectionPool.executeUpdateStmt(ps);
        }
        catch (final Exception ex)
        {
            ex.printStackTrace();
            throw new TrapException(TrapErrorCode.TRAP_ACTION_NOT_SAVED.setInfo("version", "v3").setInfo("trapConfig", config), ex);
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Global-view v3 update that leaves MIB name, varbinds, object ID, message format, trap OID
     * and engine ID untouched. Each password column is rewritten only when the config carries a
     * non-null value for it, judged independently of the security level.
     */
    public void updateV3TrapActionForGlobalTraps(final TrapConfig config)
    {
        boolean updateAuthPassword = false;
        boolean updatePrivPassword = false;
        if (config.getAuthPassword() != null)
        {
            updateAuthPassword = true;
        }
        if(config.getPrivPassword() != null)
        {
            updatePrivPassword = true;
        }
        
        // Four query shapes, one for each combination of the two password flags; the base form has
        // seven SET parameters plus the ID.
        String query = "update AM_V3_TRAPACTION set DESTINATIONHOST= ?, DESTINATIONPORT=?, CONTEXTNAME=?, USERNAME=?, SECURITYLEVEL=?,AUTHPROTOCOL=?,PRIVPROTOCOL=? where ID=?";
        if (updateAuthPassword && updatePrivPassword)
        {
            query = "update AM_V3_TRAPACTION set DESTINATIONHOST= ?, DESTINATIONPORT=?, CONTEXTNAME=?, USERNAME=?,SECURITYLEVEL=?,AUTHPROTOCOL=?,PRIVPROTOCOL=?,AUTHPASSWORD=" + DBQueryUtil.encode("?") + ",PRIVPASWORD=" + DBQueryUtil.encode("?") + " where ID=?";
        }
        else if (updateAuthPassword)
        {
            query = "update AM_V3_TRAPACTION set DESTINATIONHOST= ?, DESTINATIONPORT=?, CONTEXTNAME=?, USERNAME=?, SECURITYLEVEL=?,AUTHPROTOCOL=?,PRIVPROTOCOL=?,AUTHPASSWORD=" + DBQueryUtil.encode("?") + " where ID=?";
        }
        else if (updatePrivPassword)
        {
            query = "update AM_V3_TRAPACTION set DESTINATIONHOST= ?, DESTINATIONPORT=?, CONTEXTNAME=?, USERNAME=?, SECURITYLEVEL=?,AUTHPROTOCOL=?,PRIVPROTOCOL=?, PRIVPASWORD=" + DBQueryUtil.encode("?") + " where ID=?";
        }
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, config.getDestinationAddress());
            ps.setInt(2, config.getDestinationPort());
            ps.setString(3, config.getContext());
            ps.setString(4, config.getUsername());
            ps.setString(5, config.getSecurityLevel());
            // The protocols are blanked by security level here exactly as in updateV3TrapAction,
            // even though the passwords are chosen by null checks.
            ps.setString(6, "noAuthNoPriv".equalsIgnoreCase(config.getSecurityLevel()) ? "" : config.getAuthProtocol());
            ps.setString(7, "authPriv".equalsIgnoreCase(config.getSecurityLevel()) ? config.getPrivProtocol() : "");
            // Example: with only a priv password given, the PRIVPASWORD-only query is chosen, the
            // password is bound at 8 and the ID at 9; with neither password, the ID goes to 8.
            if (updateAuthPassword && updatePrivPassword)
            {
                ps.setString(8, config.getAuthPassword());
                ps.setString(9, config.getPrivPassword());
                ps.setLong(10, config.getTrapId());
            }
            else if (updateAuthPassword)
            {
                ps.setString(8, config.getAuthPassword());
                ps.setLong(9, config.getTrapId());
            }
            else if (updatePrivPassword)
            {
                ps.setString(8, config.getPrivPassword());
                ps.setLong(9, config.getTrapId());
            }
            else
            {
                ps.setLong(8, config.getTrapId());
            }
            
            AMConnectionPool.executeUpdateStmt(ps);
        }
        catch (final Exception ex)
        {
            ex.printStackTrace();
            throw new TrapException(TrapErrorCode.TRAP_ACTION_NOT_SAVED.setInfo("version", "v3").setInfo("trapConfig", config), ex);
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
    /**
     * Saves by first checking whether a row exists: a SELECT on the version's table by trap ID
     * decides between update and insert. The global-view flag changes only which update runs,
     * since the inserts always write every column. Version matching ignores case. If the select
     * succeeds for a version other than v1, v2 or v3, no branch matches and nothing is written.
     */
    public void saveTrapAction(final TrapConfig config, boolean isglobalView)
    {
        final String version = config.getVersion();
        // The table name comes from TrapHelper for the version, and the ID is appended as its
        // numeric text.
        final String query = "SELECT * FROM " + TrapHelper.getTrapActionTableName(version) + " WHERE ID = " + config.getTrapId();
        ResultSet rs = null;
        try
        {
            rs = AMConnectionPool.executeQueryStmt(query);
            // An existing row means update and no row means insert, so the caller must set the
            // trap ID before saving.
            if (rs.next())
            {
                if ("v1".equalsIgnoreCase(version))
                {
                    updateV1TrapAction(config,isglobalView);
                }
                else if ("v2".equalsIgnoreCase(version))
                {
                    updateV2TrapAction(config,isglobalView);
                }
                else if ("v3".equalsIgnoreCase(version))
                {
                    // Only v3 has a separate global-view method. v1 and v2 pass the flag into
                    // their shared update method instead.
                    if(isglobalView) {
                        updateV3TrapActionForGlobalTraps(config);
                    }
                    else {
                        updateV3TrapAction(config);
                    }
                }
            }
            else
            {
                if ("v1".equalsIgnoreCase(version))
                {
                    insertV1TrapAction(config);
                }
                else if ("v2".equalsIgnoreCase(version))
                {
                    insertV2TrapAction(config);
                }
                else if ("v3".equalsIgnoreCase(version))
                {
                    insertV3TrapAction(config);
                }
            }
        }
        catch (final Exception ex)
        {
            ex.printStackTrace();
            // A TrapException thrown by the delegated insert or update is unchecked, so this catch
            // also receives it. It is printed again and rewrapped as a plain TRAP_ACTION_NOT_SAVED
            // without the version or config info.
            throw new TrapException(TrapErrorCode.TRAP_ACTION_NOT_SAVED, ex);
        }
        finally
        {
            AMConnectionPool.closeResultSet(rs);
        }
    }
    
    /**
     * Stores the version's global enable switch as the string enable or disable, under the key
     * TrapHelper derives for that version.
     */
    public void saveGlobalTrapStatus(final String version, final boolean status)
    {
        String value = "disable";
        if (status)
        {
            value = "enable";
        }
        try
        {
            DBUtil.updateGlobalConfigValue(TrapHelper.getConfigKeyForGlobalTrapActionStatus(version), value);
        }
        catch (final Exception ex)
        {
            ex.printStackTrace();
            // Both the version and the requested status are attached to the error info.
            throw new TrapException(TrapErrorCode.GLOBAL_TRAP_ACTION_STATUS_NOT_SAVED.setInfo("version", version).setInfo("status", status), ex);
        }
    }
    
    /**
     * Reads the key that saveGlobalTrapStatus writes. Only a value equal to enable, ignoring case,
     * counts as on, so a missing or null value yields false. There is no try here, so a failure
     * propagates to the caller, and inside the getters it becomes TRAP_ACTION_NOT_FOUND.
     */
    public boolean getGlobalTrapStatus(final String version)
    {
        boolean status = false;
        if ("enable".equalsIgnoreCase(DBUtil.getGlobalConfigValue(TrapHelper.getConfigKeyForGlobalTrapActionStatus(version))))
        {
            status = true;
        }
        return status;
    }
}
