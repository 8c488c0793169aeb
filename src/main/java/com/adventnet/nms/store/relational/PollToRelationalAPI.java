/*
 * Opens the relational store for poll data. Settings are looked up in the PureServerUtils url,
 * driver, user and password tables under a key containing "PollDB". A RelationalAPI is built from
 * them, and RelationalUtil is initialised with it. The boolean constructor, when true, also
 * records the database name, fills the connection pool and sets up meta info for PolledData. When
 * false it leaves relapi null, so relapi must be assigned before any other method runs. Every
 * other method hands its call on to relapi or to relapi's connection pool.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.TransactionException;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;

public class PollToRelationalAPI {

    /**
     * Public, so callers can read or replace it; the boolean constructor also copies it into
     * NmsUtil.relapi.
     */
    public RelationalAPI relapi;

    /**
     * Looks up the settings and builds relapi, but creates no pool connections, sets up no meta
     * info and leaves the database name null.
     */
    public PollToRelationalAPI() throws NmsStorageException {
        try {
            String url = null, driver_name = null, userName = null, password = null;

            Enumeration enumUrl = PureServerUtils.urlTable.keys();
            while (enumUrl.hasMoreElements()) {
                String key = (String) enumUrl.nextElement();
                // A key matches if it contains "PollDB" anywhere, so "PollDB" and "myPollDB2" both
                // match; the loop stops at the first match in enumeration order.
                if (key.indexOf("PollDB", 0) > -1) {
                    url = (String) PureServerUtils.urlTable.get(key);
                    break;
                }
            }

            Enumeration enumDriver = PureServerUtils.driverNameTable.keys();
            while (enumDriver.hasMoreElements()) {
                String key = (String) enumDriver.nextElement();
                if (key.indexOf("PollDB", 0) > -1) {
                    driver_name = (String) PureServerUtils.driverNameTable.get(key);
                    break;
                }
            }

            Enumeration enumUserName = PureServerUtils.userNameTable.keys();
            while (enumUserName.hasMoreElements()) {
                String key = (String) enumUserName.nextElement();
                if (key.indexOf("PollDB", 0) > -1) {
                    userName = (String) PureServerUtils.userNameTable.get(key);
                    break;
                }
            }
            Enumeration enumPassword = PureServerUtils.passwordTable.keys();
            while (enumPassword.hasMoreElements()) {
                String key = (String) enumPassword.nextElement();
                // This loop has no break, unlike the other three, so the value of the last
                // matching key in enumeration order is the one kept.
                if (key.indexOf("PollDB", 0) > -1) {
                    password = (String) PureServerUtils.passwordTable.get(key);
                }
            }
            // A missing url or driver is only logged at level 1; the null is still passed to the
            // RelationalAPI constructor below.
            if (url == null) {
                NmsLogMgr.POLLUSER.log(NmsUtil.GetString("CommonPollToRelational . url not specified for PollDB. Default  value will be assumed "), 1);
            }
            if (driver_name == null) {
                NmsLogMgr.POLLUSER.log(NmsUtil.GetString("CommonPollToRelational . driverName not specified for PollDB. Default  value will be assumed "), 1);
            }
            relapi = new RelationalAPI(url, userName, password, driver_name, true);
            RelationalUtil.init(relapi);
        }
        catch (Exception e) {
            // Any failure, including one thrown by RelationalAPI, is rethrown as
            // NmsStorageException; its message ends with the cause's message, and the cause is
            // kept.
            throw new NmsStorageException(NmsUtil.GetString("Exception instantiating PollTORelationalAP") + e.getMessage(), e);
        }
    }

    /**
     * With poll false nothing is set up: relapi and the database name both stay null.
     */
    public PollToRelationalAPI(boolean poll) throws NmsStorageException {
        if (poll) {
            try {
                String url = null, driver_name = null, userName = null, password = null;
                Enumeration enumUrl = PureServerUtils.urlTable.keys();
                while (enumUrl.hasMoreElements()) {
                    String key = (String) enumUrl.nextElement();
                    if (key.indexOf("PollDB", 0) > -1) {
                        url = (String) PureServerUtils.urlTable.get(key);
                        break;
                    }
                }

                Enumeration enumDriver = PureServerUtils.driverNameTable.keys();
                while (enumDriver.hasMoreElements()) {
                    String key = (String) enumDriver.nextElement();
                    if (key.indexOf("PollDB", 0) > -1) {
                        driver_name = (String) PureServerUtils.driverNameTable.get(key);
                        break;
                    }
                }

                Enumeration enumUserName = PureServerUtils.userNameTable.keys();
                while (enumUserName.hasMoreElements()) {
                    String key = (String) enumUserName.nextElement();
                    if (key.indexOf("PollDB", 0) > -1) {
                        userName = (String) PureServerUtils.userNameTable.get(key);
                        break;
                    }
                }
                Enumeration enumPassword = PureServerUtils.passwordTable.keys();
                while (enumPassword.hasMoreElements()) {
                    String key = (String) enumPassword.nextElement();
                    if (key.indexOf("PollDB", 0) > -1) {
                        password = (String) PureServerUtils.passwordTable.get(key);
                    }
                }
                if (url == null) {
                    NmsLogMgr.POLLUSER.log(NmsUtil.GetString("url not specified for PollDB. Default  value will be assumed "), 1);
                }
                if (driver_name == null) {
                    NmsLogMgr.POLLUSER.log(NmsUtil.GetString("driverName not specified for PollDB. Default value will be assumed"), 1);
                }
                // Stored for getDatabaseName; this is the only place that sets it.
                this.database = PureServerUtils.getDatabaseName();
                relapi = new RelationalAPI(url, userName, password, driver_name, true);
                RelationalUtil.init(relapi);
                com.adventnet.management.transaction.ConnectionPool conn = relapi.getTransactionAPI().getConnectionPool();
                int nontrans = PureServerUtils.nonTransactionalConnections;
                // Opens the configured numbers of transactional and non-transactional connections
                // in relapi's pool, before relapi is made global and meta info is set up.
                conn.createConnection(PureServerUtils.transactionalConnections, nontrans);
                // Publishes this relapi in the static NmsUtil.relapi field, so each construction
                // with true replaces the previous one.
                NmsUtil.relapi = this.relapi;
                // Sets up meta info for the PolledData table only, and runs last, after the pool
                // has its connections.
                RelationalUtil.initMetaInfo(new String[]{"PolledData"});
            }
            catch (Exception e) {
                throw new NmsStorageException(NmsUtil.GetString("Exception in instantiating PollToRelationalAPI for Poller ") + e.getMessage(), e);
            }
        }
    }

    /**
     * Returns the id relapi registers for this SQL text; pass that id to fetchPreparedStatement to
     * get a statement to bind.
     */
    public int getPreparedStatementID(String statement) {
        return relapi.getPreparedStatementID(statement);
    }

    /**
     * A TransactionException from relapi becomes a UserTransactionException carrying the same
     * message and cause.
     */
    public PreparedStatementWrapper fetchPreparedStatement(int id) throws UserTransactionException {
        try {
            return relapi.fetchPreparedStatement(id);
        }
        catch(TransactionException e) {
            throw new UserTransactionException(e.getMessage(),e);
        }
    }

    /** execute the preparedStatement passed which should either be an insert or an update statement
     */

    public int executeUpdate(java.sql.PreparedStatement stmt) throws NmsStorageException, UserTransactionException {
        return relapi.executeUpdate(stmt);
    }

    /** execute the preparedStatement passed as a query and return its result set
     */

    public java.sql.ResultSet executeQuery(java.sql.PreparedStatement stmt) throws NmsStorageException, UserTransactionException {
        return relapi.executeQuery(stmt);
    }

    /** Return the preparedStatement to the connection pool  */

    public void returnPreparedStatement(PreparedStatementWrapper stmt) throws NmsStorageException {
        relapi.returnPreparedStatement(stmt);
    }

    /** return the preparedStatement fetched for this statement
        */
    public java.sql.PreparedStatement getPreparedStatement(String stmt, boolean transactional) throws UserTransactionException, NmsStorageException {

        return relapi.getPreparedStatement(stmt, transactional);
    }


    public Statement query(String statement, boolean needResultSet) throws NmsStorageException, UserTransactionException {
        return relapi.query(statement, needResultSet);
    }

    public DatabaseMetaData getMetaData() throws SQLException, UserTransactionException {
        return relapi.getMetaData();
    }

    public void execute(String statement) throws NmsStorageException, UserTransactionException {
        relapi.execute(statement);
    }

    /**
     * Runs the SQL text directly on relapi's connection pool, with no prepared-statement id, and
     * returns the pool's result.
     */
    public int executeUpdateStmt(String statement) throws NmsStorageException, UserTransactionException {
        return relapi.getConnectionPool().executeUpdateStmt(statement);
    }

    /**
     * Null unless the boolean constructor ran with true.
     */
    public String getDatabaseName() {
        return this.database;
    }

    /**
     * Like executeUpdateStmt, this goes straight to the connection pool, and the caller gets the
     * pool's ResultSet.
     */
    public ResultSet executeQueryStmt(String statement) throws NmsStorageException, UserTransactionException {
        return relapi.getConnectionPool().executeQueryStmt(statement);
    }
    private String database = null;


}
