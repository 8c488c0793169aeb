package com.adventnet.nms.appln.mssql.discovery.server;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Checks whether a Microsoft SQL Server answers at the target address and port of a DiscoveryInfo.
 * The check opens a jTDS connection to master; a successful login, or a login refused by the
 * server (error 18456, SQL state 28000), shows that SQL Server is listening there. A network
 * error or timeout means it is not.
 */
public class MssqlDiscovery {

    private static final int MSSQL_LOGIN_FAILED = 18456;

    public MssqlDiscovery() {
    }

    /**
     * @param discInfo target address and port of the server to check
     * @param timeout  login and socket timeout in seconds
     * @return true if a SQL Server answered at discInfo's address and port
     */
    public boolean checkResourceType(DiscoveryInfo discInfo, int timeout) {
        String host = discInfo.getTargetAddress();
        int port = discInfo.getPortNo();
        // The port is part of the URL, so a DiscoveryInfo with no port gives an unusable URL and
        // the check fails.
        String url = "jdbc:jtds:sqlserver://" + host + ":" + port + "/master";
        Properties props = new Properties();
        props.setProperty("user", "");
        props.setProperty("password", "");
        // Both timeouts are in seconds, as they are passed.
        props.setProperty("loginTimeout", String.valueOf(timeout));
        props.setProperty("socketTimeout", String.valueOf(timeout));
        props.setProperty("appName", "ApplicationsManager");
        Connection con = null;
        try {
            // The driver is used directly so that the global DriverManager login timeout is untouched.
            Driver driver = new net.sourceforge.jtds.jdbc.Driver();
            // connect returns null when jTDS does not take the URL, which counts as no server.
            con = driver.connect(url, props);
            return con != null;
        } catch (SQLException ex) {
            // Either the error code or the SQL state is enough, since drivers may set only one of
            // them.
            if (ex.getErrorCode() == MSSQL_LOGIN_FAILED || "28000".equals(ex.getSQLState())) {
                // The server spoke the TDS protocol and refused the login: it is SQL Server.
                return true;
            }
            AMLog.debug("MssqlDiscovery.checkResourceType:: no SQL Server at " + host + ":" + port + " : " + ex.getMessage());
            return false;
        } finally {
            // A connection that did log in is closed here, whatever was returned; an error on
            // close is ignored.
            if (con != null) {
                try {
                    con.close();
                } catch (SQLException ignore) {
                }
            }
        }
    }
}
