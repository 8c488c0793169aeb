/*
 * Reads, once per process, the connection settings of this server's database and of its
 * replication master, then opens short-lived JDBC connections on demand to report replication
 * state. The constructor fills this server's fields from database_params.conf before reading
 * master-host, master-port, master-user and master-password from a MySQL option file. The other
 * server's URL reuses DB_NAME parsed from this server's URL, so that order matters. The static
 * helpers query the BEFailOver table through a Statement that the helper closes. Failures are
 * printed and leave defaults or empty results, except in getLastCountFromOtherDB, which rethrows.
 */
package com.adventnet.nms.util;

import com.adventnet.nms.store.relational.RelationalUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This utility class helps to maintain the Failover mechanism. It reads the
 * database details of this server and of the other (replication master)
 * server, and reports their slave and replication status.
 */
public class FailOverUtil {

    /**
     * The single shared instance; it stays null until the first getInstance call builds it.
     */
    private static FailOverUtil fou = null;

    /**
     * This server's details are read first because getOtherServerSlaveStatus and
     * getLastCountFromOtherDB combine the other host and port with DB_NAME taken from this
     * server's URL.
     */
    private FailOverUtil() {
        /* Setup this server details to initiate DB Communication */
       getThisServerDetails();

        /* Set Other server details from my.ini file. */
        dbReplication = getOtherServerDetails();
    }

    /**
     * Both configuration files are read only when the instance is first built, so later edits to
     * them are not seen by this process.
     */
    public static FailOverUtil getInstance() {
        if (fou == null) {
            fou = new FailOverUtil();
        }
        return fou;
    }

    // Method to get the ServerDetails from the Database
    public static Properties getPrimaryServerDetailsFromDB(String serverRole, Statement st) {
        // Returns an empty Properties when no BEFailOver row matches the role or the query fails.
        // Otherwise it holds HOST, WEBSERVER_PORT, NMSBEPORT, RMI_REG_PORT and WEBPROTOCOL from
        // the first matching row. The given Statement is closed before returning, so callers need
        // a fresh one for each call.
        Properties paramsTable = new Properties();
        // Quotes are doubled so the role cannot end the SQL string literal
        String safeRole = serverRole == null ? null : serverRole.replace("'", "''");
        // A null role is concatenated as the text null, so the query looks for the role 'null'
        // rather than SQL NULL.
        String querystring = "select " + RelationalUtil.getAlias("HOSTADDRESS") + "," + RelationalUtil.getAlias("RMIREGISTRYPORT") + "," + RelationalUtil.getAlias("WEBSERVERPORT") + "," + RelationalUtil.getAlias("NMSBEPORT") + "," + RelationalUtil.getAlias("STANDBYSERVERNAME") + ","+ RelationalUtil.getAlias("WEBPROTOCOL") +
                  " from BEFailOver where " + RelationalUtil.getAlias("SERVERROLE") + " = '" + safeRole + "'";
        ResultSet rs = null;
        String hostAddress = "";
        String webServerPort = "";
        String webProtocol = "http";
        {
            try {
                System.out.println("QueryString to get the Primaryserver details is : " + querystring);

                rs = st.executeQuery(querystring);
                // Only the first matching row is used, and columns are read by position in the
                // order of the select list. A NULL column makes setProperty throw
                // NullPointerException, which is caught, so the table returned may be only partly
                // filled.
                if (rs.next()) {
                   hostAddress = rs.getString(1);
                   String rmiPort = rs.getString(2);
                   webServerPort = rs.getString(3);
                   String cmPort = rs.getString(4);
                   String standBy = rs.getString(5);
                   webProtocol=rs.getString(6);
                    paramsTable.setProperty("HOST", hostAddress);
                    paramsTable.setProperty("WEBSERVER_PORT", webServerPort);
                    paramsTable.setProperty("NMSBEPORT", cmPort);
                    paramsTable.setProperty("RMI_REG_PORT", rmiPort);
                    paramsTable.setProperty("WEBPROTOCOL", webProtocol);
                }
            } catch (Exception ex) {
                System.err.println(NmsUtil.GetString("Problem in getting the PrimaryServer details from Database. ") + ex.getMessage());
            } finally {
                // The caller's Statement is closed here along with the result set. Errors while
                // closing are ignored.
                try {
                    if (rs != null) {
                        rs.close();
                    }
                    if (st != null) {
                        st.close();
                    }
                } catch (SQLException sqle) {
                }
            }
        }
        return paramsTable;
    }

    /**
     * Returns null when the connection or statement cannot be created. Passing that null to
     * getPrimaryServerDetailsFromDB fails inside its try block, so the result is an empty
     * Properties.
     */
    public static Statement getDBStatement() {
        Statement st = null;
        try {
                st = NmsUtil.relapi.getConnection().createStatement();
        } catch (Exception e) {
        }
        return st;
    }
    /**
     * These defaults remain whenever a configuration file cannot be read or parsed.
     */
    private String DB_URL = "";
    private String DB_DRIVER_NAME = "";
    private String DB_HOST_NAME = "localhost";
    private String DB_PORT = "23306";
    private String DB_USER = "root";
    private String DB_PWD = "";
    private String DB_NAME = "";
    /**
     * The master-* values from the option file go into these fields. An empty host means no
     * replication master is configured.
     */
    private String OTHER_DB_HOST_NAME = "";
    private String OTHER_DB_PORT = "23306";
    private String OTHER_DB_USER = "root";
    private String OTHER_DB_PWD = "";
    /**
     * The constructor overwrites this with the result of getOtherServerDetails.
     */
    private boolean dbReplication = true;

    /**
     * Any exception stops the remaining assignments. For example, if am.dbserver.type is unset,
     * equalsIgnoreCase throws before DB_USER and DB_PWD are read, so both keep their defaults.
     */
    private void getThisServerDetails() {
        DBParamsParser dbp;
        try {
            dbp = DBParamsParser.getInstance(new File(PureUtils.rootDir + "conf" + File.separator +"database_params.conf"));
            DB_URL = dbp.getURL();
            DB_DRIVER_NAME = dbp.getDriverName();

            String dbtype = System.getProperty("am.dbserver.type");
            if(dbtype.equalsIgnoreCase("mysql")){
                int dbName_index = DB_URL.indexOf("/");
                int dbPort_index = DB_URL.indexOf(":",12);
                int dbUrl_ending = DB_URL.indexOf("/", 14);
                DB_HOST_NAME = DB_URL.substring(dbName_index + 2, dbPort_index);
                DB_PORT = DB_URL.substring(dbPort_index + 1, dbUrl_ending);
                // Everything after that slash becomes DB_NAME, including any URL parameters.
                DB_NAME = DB_URL.substring(dbUrl_ending + 1);
            }
            DB_USER = dbp.getUserName();
            DB_PWD = dbp.getPassword();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The local flag shadows the field. It becomes true only when a non-empty master-host was
     * read, and it stays false if the file cannot be opened.
     */
    private boolean getOtherServerDetails() {
        boolean dbReplication = false;
        BufferedReader br = null;
        FileInputStream fi = null;
        try {
            File myCnfFile = null;
            // When isConsole is true, my-defaults.ini two directories above the root is read. In
            // every other case, including when the property is unset, mysql/my.ini under the root
            // is read.
            String isConsole = System.getProperty("isConsole"); 
            if( isConsole != null &&  isConsole.equals("true")){
            	myCnfFile = new File(PureUtils.rootDir + File.separator +"../../"+ "mysql"+ File.separator+ "my-defaults.ini");
            }
            else{
            	myCnfFile = new File(PureUtils.rootDir + File.separator + "mysql" + File.separator + "my.ini");
            }
            fi = new FileInputStream(myCnfFile);
            br = new BufferedReader(new InputStreamReader(fi));
            String line = null;

            StringTokenizer st = null;
            String key = null;

            while ((line = br.readLine()) != null) {
                // Splitting on = turns master-port = 3307 into the key master-port and the value
                // 3307. Lines with no = yield one token and are skipped. A value containing = is
                // cut at it, so ab=c is read as ab. If a key appears more than once, the later
                // value wins.
                st = new StringTokenizer(line, "=");
                if (st.hasMoreTokens()) {
                    key = st.nextToken().trim();
                    if (!st.hasMoreTokens()) {
                        continue;
                    }
                    if (key.equals("master-host")) {
                        // A matching key with no value is skipped and keeps its default; the read
                        // goes on with the next line.
                        OTHER_DB_HOST_NAME = st.nextToken().trim();
                    }
                    else if(key.equals("master-port")){
                        OTHER_DB_PORT = st.nextToken().trim();
                    }
                    else if(key.equals("master-user")){
                        OTHER_DB_USER = st.nextToken().trim();
                    }
                    else if(key.equals("master-password")){
                        OTHER_DB_PWD = st.nextToken().trim();
                    }
                }
            }

            if(OTHER_DB_HOST_NAME != null && !OTHER_DB_HOST_NAME.equals("")){
                dbReplication = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try block, so a failure closing one does not stop
            // the other from being closed.
            try {
                if (fi != null) {
                    fi.close();
                }
            } catch (Exception e) {
            }
            try {
                if (br != null) {
                    br.close();
                }
            } catch (Exception e) {
            }
        }
        return dbReplication;
    }

    /**
     * Opens a new connection with this server's URL and credentials for each call. The result is
     * empty when the server returns no slave status row or when any step fails.
     */
    public Properties getThisServerSlaveStatus() {
        Properties thisServerStatus = new Properties();
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
        String sql = "show slave status";
        try {
            Class.forName(DB_DRIVER_NAME);
            con = DriverManager.getConnection(DB_URL, DB_USER, DB_PWD);

            stmt = con.createStatement();

            rs = stmt.executeQuery(sql);

            if(rs.next()){
                String io = rs.getString("Slave_IO_Running");
                String sql_t = rs.getString("Slave_SQL_Running");
                System.out.println("This server slave io = "+io);
                System.out.println("This server slave sql = "+sql_t);
                thisServerStatus.setProperty("THIS_SERVER_SLAVE_IO", io);
                thisServerStatus.setProperty("THIS_SERVER_SLAVE_SQL", sql_t);
            }
        } catch (Exception e) {
            System.err.println("Problem in communicating with the This Server Database. The MySQL server may not be running. The exception message is " + e.getMessage());
        } finally {
            // Resources are closed in reverse order of opening, each in its own try, so one failed
            // close does not leave the others open.
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
            try {
                if (con != null) {
                    con.close();
                }
            } catch (Exception e) {
            }
        }
        return thisServerStatus;
    }

    /**
     * Uses the same driver class as this server but builds a MySQL URL from the master host,
     * master port and this server's DB_NAME. With no master configured, the host part of the URL
     * is empty.
     */
    public Properties getOtherServerSlaveStatus() {
        Properties otherServerStatus = new Properties();
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
        String sql = "show slave status";
        try {
            Class.forName(DB_DRIVER_NAME);
            con = DriverManager.getConnection("jdbc:mysql://"+OTHER_DB_HOST_NAME+":"+OTHER_DB_PORT+"/"+DB_NAME,OTHER_DB_USER,OTHER_DB_PWD);

            stmt = con.createStatement();

            rs = stmt.executeQuery(sql);

            // As with this server, only the first row is read and the keys are prefixed
            // OTHER_SERVER so both results can be merged without clashing.
            if(rs.next()){
                String io = rs.getString("Slave_IO_Running");
                String sql_t = rs.getString("Slave_SQL_Running");
                System.out.println("Other server slave io = "+io);
                System.out.println("Other server slave sql = "+sql_t);
                otherServerStatus.setProperty("OTHER_SERVER_SLAVE_IO", io);
                otherServerStatus.setProperty("OTHER_SERVER_SLAVE_SQL", sql_t);
            }
        } catch (Exception e) {
            System.err.println("Problem in communicating with the Other Server Database. The MySQL server may not be running. The exception message is " + e.getMessage());
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
            try {
                if (con != null) {
                    con.close();
                }
            } catch (Exception e) {
            }
        }

        return otherServerStatus;
    }

    /**
     * The value was fixed at construction from whether a master host was found.
     */
    public boolean getReplicationStatus() {
        return dbReplication;
    }

    /**
     * This method will return Other machine count backup counts based on given
     * host address and port. If Other db down, then exception will be thrown.
     *
     * @return Other db machine LASTCOUNT value, -1 if no matching row exists.
     * @throws java.lang.Exception
     */
    public long getLastCountFromOtherDB(String hostAddress, int port) throws Exception{

        // Stays -1 when no PRIMARY row matches the host and port.
        long lOtherMachineCount = -1;
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sql = "";
        try {
            String dbType = System.getProperty("am.dbserver.type");
            NmsLogMgr.MISCUSER.log("FailoverUtil :: getLastCountFromOtherDB :: dbType "+dbType, 1);
            Class.forName(DB_DRIVER_NAME);
            // Only for mysql is the master database queried. For any other type, this server's own
            // URL is used. An unset am.dbserver.type throws here, and the exception is rethrown
            // below.
            if(dbType.equalsIgnoreCase("mysql")){
                con = DriverManager.getConnection("jdbc:mysql://"+OTHER_DB_HOST_NAME+":"+OTHER_DB_PORT+"/"+DB_NAME,OTHER_DB_USER,OTHER_DB_PWD);
            }
            else{
                NmsLogMgr.MISCUSER.log("FailoverUtil :: getLastCountFromOtherDB :: DB_USER "+DB_USER+" DB_PWD ****"+" DB_URL "+DB_URL, 1);
                con = DriverManager.getConnection(DB_URL, DB_USER, DB_PWD);
            }

            // The host and port are bound as parameters, while the role is fixed to PRIMARY in the
            // SQL text.
            sql = "select LASTCOUNT from BEFailOver where HOSTADDRESS = ? AND NMSBEPORT = ? AND SERVERROLE = 'PRIMARY'";
            stmt = con.prepareStatement(sql);
            stmt.setString(1, hostAddress);
            stmt.setInt(2, port);
            NmsLogMgr.MISCUSER.log("FailoverUtil :: getLastCountFromOtherDB :: query to get LASTCOUNT From other db "+sql, 1);
            rs = stmt.executeQuery();

            // Only the first matching row counts. A NULL LASTCOUNT is returned by getLong as 0,
            // not -1.
            if(rs.next()){
                lOtherMachineCount = rs.getLong(1);
            }
            NmsLogMgr.MISCUSER.log("FailoverUtil :: getLastCountFromOtherDB :: LASTCOUNT From Other db "+lOtherMachineCount, 1);
        } catch (Exception e) {
            System.err.println("Problem in communicating with the Other Server Database. The MySQL server may not be running. The exception message is " + e.getMessage());
            NmsLogMgr.MISCUSER.log("FailoverUtil :: getLastCountFromOtherDB :: Exception while getting LASTCOUNT From Other db "+e, 1);
            e.printStackTrace();
            // The exception is rethrown after logging, so callers can tell an unreachable database
            // from a missing row. The finally block still closes the resources.
            throw e;
        }finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
            try {
                if (con != null) {
                    con.close();
                }
            } catch (Exception e) {
            }
        }
        // This point is reached only when no exception occurred.
        NmsLogMgr.MISCUSER.log("FailoverUtil :: getLastCountFromOtherDB :: lastCount "+lOtherMachineCount, 1);
        return lOtherMachineCount;
    }
}
