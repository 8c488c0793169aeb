package com.adventnet.nms.appln.oracle.discovery.server;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Checks whether an Oracle listener answers at the target address and port of a DiscoveryInfo.
 * The check opens a thin JDBC connection with no login to a SID that need not exist: a listener
 * that refuses the SID or service (ORA-12505, ORA-12514) or the login (ORA-01017) shows Oracle is
 * listening there. A network error, a timeout or a missing driver means it is not.
 */
public class OracleDiscovery implements ResourceTypeIfc {

    /**
     * Errors that only an Oracle listener or server sends back; any of them means Oracle answered.
     */
    private static final int[] ORACLE_ANSWER_CODES = { 12505, 12514, 1017 };

    public OracleDiscovery() {
    }

    /**
     * @param discInfo target address and port of the listener to check
     * @param timeout  connect timeout in seconds
     * @return true if an Oracle listener answered at discInfo's address and port
     */
    public boolean checkResourceType(DiscoveryInfo discInfo, int timeout) {
        String host = discInfo.getTargetAddress();
        int port = discInfo.getPortNo();
        String url = "jdbc:oracle:thin:@" + host + ":" + port + ":APMDISCOVERY";
        Properties props = new Properties();
        props.setProperty("user", "");
        props.setProperty("password", "");
        // The Oracle properties are in milliseconds; a timeout of 5 seconds gives "5000".
        props.setProperty("oracle.net.CONNECT_TIMEOUT", String.valueOf(timeout * 1000L));
        props.setProperty("oracle.jdbc.ReadTimeout", String.valueOf(timeout * 1000L));
        Connection con = null;
        try {
            // The driver is used directly so that the global DriverManager login timeout is untouched.
            Driver driver = (Driver) Class.forName("oracle.jdbc.driver.OracleDriver").getDeclaredConstructor().newInstance();
            con = driver.connect(url, props);
            // connect returns null when the driver does not take the URL, which counts as no
            // listener.
            return con != null;
        } catch (SQLException ex) {
            for (int code : ORACLE_ANSWER_CODES) {
                if (ex.getErrorCode() == code) {
                    return true;
                }
            }
            AMLog.debug("OracleDiscovery.checkResourceType:: no Oracle listener at " + host + ":" + port + " : " + ex.getMessage());
            return false;
        } catch (Exception ex) {
            AMLog.debug("OracleDiscovery.checkResourceType:: cannot check " + host + ":" + port + " : " + ex);
            return false;
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (SQLException ignore) {
                }
            }
        }
    }
}
