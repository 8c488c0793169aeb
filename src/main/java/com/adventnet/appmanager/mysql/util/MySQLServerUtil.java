/*
 * Builds JDBC connections to monitored MySQL or MariaDB servers and works out which MySQL driver
 * class the bundled connector jar provides. getConnection gathers host, port, database and
 * credentials from a ResourceConfig into a Properties set and hands it to
 * DBSocketConnection.connect. It reads the shared mysqlDriverClassName field, so that field should
 * already hold a class name, such as one returned by getMySQLDriverClassName, before a MySQL
 * connection is requested.
 */
package com.adventnet.appmanager.mysql.util;

import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.util.AMResourceConfigUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBSocketConnection;
import com.adventnet.appmanager.util.FormatUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.apache.commons.lang3.StringUtils;

public class MySQLServerUtil {

    /**
     * Legacy driver class, returned by getMySQLDriverClassName for any manifest version that does
     * not start with "9.", including a missing version.
     */
    public static final String MYSQL_DRIVER_CLASS = "org.gjt.mm.mysql.Driver";
    public static final String MYSQL_DRIVER_CLASS_9_X = "com.mysql.cj.jdbc.Driver";
    public static final String MARIADB_DRIVER_CLASS = "org.mariadb.jdbc.Driver";
    public static final String MYSQL_DRIVER_TYPE = "mysqldriver";
    public static final String MARIADB_DRIVER_TYPE = "mariadbdriver";
    private static final String APM_HOME = System.getProperty("webnms.rootdir", ".");

    /**
     * Shared and mutable; getConnection uses it as the driver class only when the driver type is
     * mysqldriver.
     */
    public static String mysqlDriverClassName = null;

    public static final String ATTR_ID_USER_HEALTH = "3176";
    public static final String ATTR_ID_USER_STATUS = "5287";
    public static final String ATTR_ID_USER = "5286";
    public static final String ATTR_ID_USER_ALLOWED_HOST = "5288";
    public static final String ATTR_ID_USER_AUTH_PLUGIN = "5289";
    public static final String ATTR_ID_USER_SSL_TYPE = "5290";
    public static final String ATTR_ID_USER_PASSWORD_LAST_CHANGED = "5291";
    public static final String ATTR_ID_USER_MAXLIFETIME = "5292";
    public static final String ATTR_ID_USER_AGE = "5293";
    public static final String ATTR_ID_USER_DAYSTOEXPIRE = "5294";
    public static final String ATTR_ID_USER_PASSWORD_EXPIRY_DATE = "5295";
    public static final String ATTR_ID_USER_NEARING_EXPIRY_COUNT = "5299";
    public static final String ATTR_ID_USER_ACTIVE_COUNT = "5296";
    public static final String ATTR_ID_USER_EXPIRED_COUNT = "5297";
    public static final String ATTR_ID_USER_LOCKED_COUNT = "5298";

    public static Connection getConnection(ResourceConfig obj, String allowPublicKeyRetrieval, String driverForDBConnection) throws SQLException {

        DBSocketConnection dbCon = new DBSocketConnection();
        Connection connection = null;
        Properties dbConProp = new Properties();
        int resourceId = obj.getresourceID();
        String dbName = obj.getDatabaseName();
        String resourceName = obj.getHostName();
        int port = obj.getApplnDiscPort();

        String driverName = MARIADB_DRIVER_CLASS;
        String url = "jdbc:mariadb://" + resourceName + ":" + port + "/?characterEncoding=UTF-8";
        if (MYSQL_DRIVER_TYPE.equals(driverForDBConnection)) {
            driverName = mysqlDriverClassName;
            url = "jdbc:mysql://" + resourceName + ":" + port + "/" + dbName + "?characterEncoding=UTF-8";
        }


        dbConProp.setProperty("driverName", driverName);
        dbConProp.setProperty("url", url);
        dbConProp.setProperty("userName", obj.getUserName());
        // For MariaDB the database name travels as a separate property because its URL omits it;
        // an unrecognised driver type gets neither.
        if (MARIADB_DRIVER_TYPE.equals(driverForDBConnection)) {
            dbConProp.setProperty("databaseName", dbName);
        }
        // A blank password or the literal text "NULL" becomes an empty string, so the passWord
        // property is always set.
        if (!StringUtils.isBlank(obj.getPassword()) && !obj.getPassword().equals("NULL")) {
            dbConProp.setProperty("passWord", obj.getPassword());
        } else {
            dbConProp.setProperty("passWord", "");
        }
        // The map is keyed by resource id as a long, hence the cast; resources with no entry get
        // no ssl property.
        String sslEncryption = AMResourceConfigUtil.sslEncryptionVsResID.get((long) resourceId);
        if(sslEncryption != null){
            dbConProp.put("ssl", sslEncryption);
        }

        // Only the exact string "true" turns this on; null or any other value leaves the driver
        // default.
        if("true".equals(allowPublicKeyRetrieval)){
            dbConProp.put("allowPublicKeyRetrieval", "true");

        }
        connection = dbCon.connect(dbConProp);
        return connection;
    }
    public static String getMySQLDriverClassName() throws ClassNotFoundException,Exception {
        // Looks for a file named mysql_connector.jar in the MySQL driver folder.
        File driverJar = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.MYSQL_DRIVER_FOLDER,"mysql_connector.jar",false);
        if (driverJar.exists() && driverJar.isFile()) {
            try (JarFile jarFile = new JarFile(driverJar)) {
                Manifest manifest = jarFile.getManifest();
                // Without a manifest the version cannot be read, so this is reported like a
                // missing driver.
                if(manifest == null){
                    throw new ClassNotFoundException("MANIFEST.MF not found in MySQL driver JAR");
                }
                Attributes attr = manifest.getMainAttributes();
                String mysqlDriverVersion = attr.getValue("Implementation-Version");
                // Connector/J 9.x ships the driver under the cj package
                if(mysqlDriverVersion != null && ("9.5.0".equals(mysqlDriverVersion)||"9.3.0".equals(mysqlDriverVersion)||mysqlDriverVersion.startsWith("9."))){
                    return MYSQL_DRIVER_CLASS_9_X;
                }
                else{
                    return MYSQL_DRIVER_CLASS;
                }
            }
        }
        // Reached when the jar is absent or is not a regular file.
        throw new ClassNotFoundException(FormatUtil.getString("am.webclient.hostdiscovery.mysql.classpath.error"));
    }
}
