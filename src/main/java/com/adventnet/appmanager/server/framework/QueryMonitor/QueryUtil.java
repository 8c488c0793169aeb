/*
 * Opens JDBC connections for database query monitors and keeps the per-query tables, rows and
 * attributes that hold their results. getConnection checks the newline-separated query list and
 * the monitor settings. It may then borrow host, port, credentials, driver and SSL settings from
 * an existing monitor named in an ExistingDatabaseDetail string, branches on the "Database" type
 * to build a connection, and returns it inside a status Properties. insertQryAttributes and
 * updateAttributes compare the submitted queries with the stored ones and, through getAttributes,
 * insertTableAttributes, getRowResid and updateOrDel, create, update or delete the matching table,
 * attribute and row records. The static timeout and multiSubnetSQLQueryMonitor fields are state
 * shared by every call.
 */
package com.adventnet.appmanager.server.framework.QueryMonitor;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.mysql.util.MySQLServerUtil;
import com.adventnet.appmanager.server.as400.datacollection.ScheduleAS400DataCollection;
import com.adventnet.appmanager.server.db2.datacollection.ScheduleDB2DataCollection;
import com.adventnet.appmanager.server.framework.Dameng.DamengDataCollector;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.mssql.datacollection.ScheduleMsSQLDataCollection;
import com.adventnet.appmanager.util.AMResourceConfigUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBMonitorConnectionUtil;
import com.adventnet.appmanager.util.DBSocketConnection;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FIPSUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MailToSendUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.appmanager.pgsql.PgSQLUtil;
import com.calvodex.appmanager.util.OracleDBConnectionUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.ibm.as400.access.AS400JDBCDriver;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.Statement;
import com.adventnet.appmanager.server.framework.datacollection.ScheduleScriptDataCollection;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.ResultSetMetaData;
import java.util.Vector;
import org.postgresql.PGResultSetMetaData;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import javax.servlet.http.HttpServletRequest;

/**
 * Every member is static. The two mutable static fields, timeout and multiSubnetSQLQueryMonitor,
 * are shared by all callers and threads that use this class.
 */
public class QueryUtil {
    /**
     * Query timeout handed to Statement.setQueryTimeout, which counts in seconds. It starts at 60
     * and is overwritten by each getAttributes call with AMAutomaticPortChanger.getQueryTimeout(),
     * so gettableName uses the value left by the most recent getAttributes call, or 60 if none has
     * run yet. Postgres statements never receive it.
     */
    private static int timeout = 60;
    /**
     * Driver class names and driver-type strings. The *_DRIVER_TYPE values are the suffixes
     * carried after '#' in an ExistingDatabaseDetail string and in stored driver columns, and
     * getConnection maps them to the *_DRIVER_CLASS names it loads by reflection.
     */
    private static final String MYSQL_DRIVER_CLASS = "org.gjt.mm.mysql.Driver";
    private static final String MARIADB_DRIVER_CLASS = "org.mariadb.jdbc.Driver";
	private static final String MYSQL_DRIVER_TYPE = "mysqldriver";
	private static final String MARIADB_DRIVER_TYPE = "mariadbdriver";
	/**
	 * Only MICROSOFTJDBC_DRIVER_TYPE selects MICROSOFTJDBC_DRIVER_CLASS in getConnection; any
	 * other driver type, null included, loads JTDSJDBC_DRIVER_CLASS.
	 */
	private static final String JTDSJDBC_DRIVER_CLASS = "net.sourceforge.jtds.jdbc.Driver";
	private static final String MICROSOFTJDBC_DRIVER_CLASS = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
	private static final String MICROSOFTJDBC_DRIVER_TYPE = "microsoftjdbcdriver";
	private static final String JTDSJDBC_DRIVER_TYPE = "jtdsjdbcdriver";
	/**
	 * Resource ids of query monitors whose server answered that it is clustered or has
	 * 'IsHadrEnabled' set. getConnection adds an id after a successful connection, and
	 * checkAndUpdateMultiSubnetInfo then puts multiSubnetFailover=true into the properties of
	 * every later connection for that id. The shown code only ever adds to this list, so an id
	 * stays for the life of the JVM.
	 */
	private static ArrayList<Long> multiSubnetSQLQueryMonitor = new ArrayList<Long>();

    /** Validates the query monitor settings and opens a connection to the configured database.
	 * @param dbData monitor settings
	 * @return status properties holding the authentication result, the connection or the error
	 */
    public static Properties getConnection(Properties dbData) {
        // The clone lets both password spellings be removed for the debug line while dbData, which
        // is read again below and may be handed to a recursive retry, keeps them.
        Properties temp = (Properties) dbData.clone();
        temp.remove("Password"); // While logging the properties in the debug log, avoid
        // password to get displayed
        temp.remove("password");
        AMLog.debug("dbData : " + temp);
        Properties status = new Properties();
        // A missing resourceid means the monitor has no id yet and becomes -1, which skips the
        // parent lookup. When DBUtil.getParentHaid with argument 4 finds a parent, both Username
        // and Password must be present in dbData or the call fails at once.
        int resourceid = Integer.parseInt(dbData.getProperty("resourceid", "-1").toString());
        boolean isMonitorFromHorizonGroup = resourceid != -1 && DBUtil.getParentHaid(resourceid, 4) != -1;
        if (isMonitorFromHorizonGroup && (dbData.getProperty("Username") == null || dbData.getProperty("Password") == null)) {
            status.setProperty("authentication", "failed");
            status.setProperty("error", FormatUtil.getString("am.vmware.horizon.errormsg.querymonitor.credentials_not_updated"));
            return status;
        }
        // Queries come one per line and StringTokenizer drops empty lines, so "q1\n\nq2" counts as
        // two. More than five lines fail before anything is connected; updateAttributes also reads
        // back at most five.
        StringTokenizer st = new StringTokenizer(dbData.getProperty("Queries"), "\n");
        int queryCount = st.countTokens();
        if (queryCount > 5) {
            status.setProperty("authentication", "failed");
            status.setProperty("error", FormatUtil.getString("apm.querymonitor.extraquery"));
            return status;
        }
        Set<String> querySet = new HashSet<>();
        // Each line passes validateQueryWithSelect first, where true means rejected, so a line of
        // only spaces is refused there. The duplicate check then compares a normalised form that
        // is lowercased, trimmed and stripped of one trailing ';'. For example "SELECT a FROM t ;"
        // and "select a from t" count as the same query.
        while (st.hasMoreTokens()) {
            String query = st.nextToken();
            if (validateQueryWithSelect(query)) {
                status.setProperty("authentication", "failed");
                status.setProperty("error", FormatUtil.getString("apm.querymonitor.multiplequery"));
                return status;
            }
            if (!query.isEmpty()) {
                query = query.toLowerCase().trim();
                if (query.endsWith(";")) {
                    query = query.substring(0, query.length() - 1).trim();
                }
                if (!querySet.add(query)) {
                    status.setProperty("authentication", "failed");
                    status.setProperty("error", FormatUtil.getString("apm.querymonitor.duplicatequery"));
                    return status;
                }
            }
        }
        // When manageTablerowShow is "true", manageTableRow must also be present; otherwise the
        // call fails before any connection is tried.
        if ("true".equalsIgnoreCase(dbData.getProperty("manageTablerowShow")) && dbData.getProperty("manageTableRow") == null) {
            status.setProperty("authentication", "failed");
            status.setProperty("error", FormatUtil.getString("apm.querymonitor.manageTablerowShow"));
            return status;
        }
        Connection con = null;
        try {
            String hostType = dbData.getProperty("HostType");
            String type = dbData.getProperty("Database");
            String host = dbData.getProperty("HostName");
            // The user name falls back through three key spellings in order: Username, username,
            // UserName. The password falls back from Password to password.
            String username = (dbData.getProperty("Username") == null ? (dbData.getProperty("username") == null ? dbData.getProperty("UserName") : dbData.getProperty("username")) : dbData.getProperty("Username"));
            String password = (dbData.getProperty("Password") == null ? dbData.getProperty("password") : dbData.getProperty("Password"));
            String port = dbData.getProperty("Port");
            String dbname = dbData.getProperty("Database Name");
            String instance = dbData.getProperty("instance");
            String url = dbData.getProperty("JDBC Url (Optional)");
            String resourceID = (String) dbData.get("resourceid");
            String driverType = (String) dbData.get("driverType");
            String authType = (String) dbData.get("authType");
			String kerberos = (String) dbData.get("kerberos");
            // fromMain, sslEnabled and validateServerCertificate are kept as "true"/"false"
            // strings because they are copied straight into driver and helper Properties below.
            // multiSubnetSQLMappedResourceID stays -1 unless an existing MsSQL monitor is reused.
            String fromMain = "false";
            String sslEnabled = "false";
			String validateServerCertificate = "false";
			long multiSubnetSQLMappedResourceID = -1;

			if ("true".equalsIgnoreCase(dbData.getProperty("SSLEnabled"))) {
				sslEnabled = "true";
			}
			
			if ("true".equalsIgnoreCase(dbData.getProperty("validateServerCertificate"))) {
				validateServerCertificate = "true";
			}

            // The port must parse as an int only when HostType is "false" and the type is not
            // "AS400DB2"; the AS400DB2 branch never uses a port. A failed parse records the port
            // error in status.
            try {
                if ("false".equalsIgnoreCase(hostType) && !"AS400DB2".equalsIgnoreCase(type)) {
                    Integer.parseInt(port);
                }
            } catch (Exception exe) {
				status.setProperty("authentication", "failed");
				status.setProperty("error", FormatUtil.getString("error.port.required"));
            }
            if ("select".equalsIgnoreCase(type)) {
                status.setProperty("authentication", "failed");
                status.setProperty("error", FormatUtil.getString("am.querymonitor.error.dbname"));
                return status;
            }
            // HostType "true" means the connection details come from an existing monitor described
            // by ExistingDatabaseDetail, in the form getHostdetailsfromString parses, for example
            // "MySQL#42/db1/3306(root)#mysqldriver".
            if ("true".equalsIgnoreCase(hostType)) {
                String existingDB = dbData.getProperty("ExistingDatabaseDetail");
                if (existingDB == null || existingDB.equalsIgnoreCase("")) {
                    status.setProperty("authentication", "failed");
                    status.setProperty("error", FormatUtil.getString("am.querymonitor.error.existingdbdetail"));
                    return status;
                }
                // Resolving the mapped id: a monitor without a resourceid takes the number between
                // the first '#' and the first '/' of the string (42 in the example). A monitor
                // with a resourceid prefers its stored MAPPEDRESOURCEID. getMappedResourceID's
                // "-1" for a missing row parses to -1, which isPresent rejects, so the string
                // value is used again.
                long mappedResourceID = -1;
                if (resourceID == null) {
                    mappedResourceID = Long.parseLong((existingDB.substring(existingDB.indexOf("#") + 1, existingDB.indexOf("/"))));
                } else {
                    String mappedResID = getMappedResourceID(Long.parseLong(resourceID));
                    if ("".equals(mappedResID) || mappedResID == null) {
                        mappedResourceID = Long.parseLong((existingDB.substring(existingDB.indexOf("#") + 1, existingDB.indexOf("/"))));
                    } else {
                        mappedResourceID = Long.parseLong(mappedResID);
                    }
                }
                // The stored mapping can point at a resource that is no longer in
                // AM_ManagedObject; the id from the string then replaces it.
                if (!isPresent(mappedResourceID)) {
                    mappedResourceID = Long.parseLong((existingDB.substring(existingDB.indexOf("#") + 1, existingDB.indexOf("/"))));
                }
                // Only a resolved resource that still exists overrides host, port, credentials and
                // driver settings. Otherwise the values typed in dbData stay in force.
                if (mappedResourceID != -1 && isPresent(mappedResourceID)) {
					// A MySQL detail string without a driver suffix gets one. The driver type is
					// read for the mapped resource, appended to the local copy so
					// getHostdetailsfromString can read drivertype, and written back to every
					// query monitor mapped to that resource.
					if (type.equalsIgnoreCase("MySQL") && !existingDB.contains('#' + MARIADB_DRIVER_TYPE) && !existingDB.contains('#' + MYSQL_DRIVER_TYPE)) {
						driverType = getDriverTypeForResourceID(mappedResourceID);
						existingDB = existingDB + '#' + driverType;
						checkAndUpdateDriverTypeForMySQL(mappedResourceID, driverType);
					}
                    Properties p = getHostdetailsfromString(existingDB);
                    // The parsed host replaces the typed one only if it is 1 to 1024 letters,
                    // digits or the characters '-', '.', '_', ':', '[', ']' and backslash. A host
                    // that fails the pattern leaves the HostName from dbData in use.
                    if (SecurityUtil.matchPattern(p.getProperty("HostName"), "^[\\p{L}\\p{N}\\-\\.\\_\\:\\[\\]\\\\]{1,1024}$")) {
                        host = p.getProperty("HostName");
                    }
                    // The pattern accepts the decimal numbers 0 through 65535 with no sign.
                    // Anything else leaves the typed Port in place.
                    if (SecurityUtil.matchPattern(p.getProperty("port"), "^([0-9]{1,4}|[1-5][0-9]{4}|6[0-4][0-9]{3}|65[0-4][0-9]{2}|655[0-2][0-9]|6553[0-5])$")) {
                        port = p.getProperty("port");
                    }
					// For MsSQL the kerberos flag and driver type come from the text after ')' in
					// the detail string. The mapped id is remembered so
					// checkAndUpdateMultiSubnetInfo can pass it on as "id".
					if (type.equalsIgnoreCase("MsSQL")) {
						kerberos = p.getProperty("kerberos");
						driverType = p.getProperty("drivertype");
						multiSubnetSQLMappedResourceID = mappedResourceID;
					} else if (type.equalsIgnoreCase("MySQL")) {
						driverType = p.getProperty("drivertype");
					}
                    // In edit mode the mapped id is taken from the detail string again, overriding
                    // a stored MAPPEDRESOURCEID, before the credentials are read. An edited
                    // monitor therefore reads its credentials from the resource now named in the
                    // string.
                    if (dbData.getProperty("Call") != null && dbData.getProperty("Call").equals("editmonitor")) {
                        if (existingDB.indexOf("#") != -1 && existingDB.indexOf("/") != -1) {
                            mappedResourceID = Long.parseLong((existingDB.substring(existingDB.indexOf("#") + 1, existingDB.indexOf("/"))));
                            password = getPassword(type, mappedResourceID);
                            username = getUsername(type, mappedResourceID);
                            // authType is kept only for MsSQL, when the mapped resource is not
                            // itself a query monitor and AMResourceConfigUtil.authTypeVsResID has
                            // an entry for it. In every other case it is reset to null, so an
                            // authType typed in dbData never survives reuse of an existing
                            // monitor.
                            if (type.equalsIgnoreCase("MsSQL") && !QueryUtil.isQueryMonitor(Long.toString(mappedResourceID)) && AMResourceConfigUtil.authTypeVsResID.get(mappedResourceID) != null) {
                                authType = AMResourceConfigUtil.authTypeVsResID.get(mappedResourceID);
                            } else {
                                authType = null;
                            }
                        }
                    } else {
                        // Outside edit mode the credentials come from the resolved mapped id,
                        // which may be the stored MAPPEDRESOURCEID rather than the id in the
                        // string.
                        password = getPassword(type, mappedResourceID);
                        username = getUsername(type, mappedResourceID);
                        if (type.equalsIgnoreCase("MsSQL") && !QueryUtil.isQueryMonitor(Long.toString(mappedResourceID)) && AMResourceConfigUtil.authTypeVsResID.get(mappedResourceID) != null) {
                            authType = AMResourceConfigUtil.authTypeVsResID.get(mappedResourceID);
                        } else {
                            authType = null;
                        }
                    }

                    // For the types in sslSupported, the SSL flag is replaced by the mapped
                    // monitor's stored setting. This overrides SSLEnabled from dbData in either
                    // direction.
                    if (sslSupported().contains(type)) {
                        sslEnabled = getSSLStatus(type, mappedResourceID);
                    }
					// The mapped monitor's setting can only switch certificate validation on; a
					// false stored value leaves a "true" from dbData unchanged.
					if (type.equalsIgnoreCase("MsSQL")) {
						boolean mappedValidateCert = AMResourceConfigUtil.getValidateServerCertificateValue(mappedResourceID);
						if (mappedValidateCert) {
							validateServerCertificate = "true";
						}
					}
                }
            }

            // A "true" value here comes from main. Several branches below then print connection
            // errors to standard output instead of writing an error into status.
            try {
                if (dbData.getProperty("fromMain") != null) {
                    fromMain = dbData.getProperty("fromMain");
                }
            } catch (Exception e) {
            }
            System.out.println("the connection String:" + url);
            String dbservername = "";
            System.out.println("the Type selected:" + type);
            System.out.println("the url :" + url);

            // Every exit of the MySQL branch returns from inside the block, so the shared return
            // at the end of the method is never reached for MySQL.
            if (("MySQL".equalsIgnoreCase(type))) {
            	String helpLink = null;
            	// A URL supplied by the user must pass SecurityUtil.isValid before any driver is
            	// loaded.
            	if (url != null && !url.trim().equals("")) {
            		if(!SecurityUtil.isValid(url)) {
                		status.setProperty("authentication", "failed");
                        status.setProperty("error", FormatUtil.getString("am.webclient.databasequerymonitor.mysql.invalidurl"));
                		return status;
                	}
                }

                Driver d = null;
                try {
                    // The driver is chosen in this order: mysqlDriverType from dbData, then
                    // driverType from dbData or the existing detail, then MARIADB_DRIVER_TYPE when
                    // both are empty or null. For example, no mysqlDriverType and a driverType of
                    // "mysqldriver" loads the mysql driver class, and neither value loads
                    // MARIADB_DRIVER_CLASS.
                    String driverForDBConnection = dbData.getProperty("mysqlDriverType", "");
                    if ("".equals(driverForDBConnection)) {
                        driverForDBConnection = driverType;
                    }
                    if ("".equals(driverForDBConnection) || driverForDBConnection == null) {
                        // Default MySQL Monitors will use mariadb driver
                        driverForDBConnection = MARIADB_DRIVER_TYPE;
                    }
                    String driverName = MARIADB_DRIVER_CLASS;
					if (driverForDBConnection.equals(MYSQL_DRIVER_TYPE)) {
						// The mysql driver class name is cached in
						// MySQLServerUtil.mysqlDriverClassName and is looked up only while that
						// field is still null.
						driverName = (MySQLServerUtil.mysqlDriverClassName == null) ? MySQLServerUtil.getMySQLDriverClassName() : MySQLServerUtil.mysqlDriverClassName;
					}
                    Class dynamic = Class.forName(driverName);
                    d = (Driver) dynamic.newInstance();
                    // A supplied URL must use the scheme of the chosen driver. "jdbc:mysql:" with
                    // the mariadb driver type, or "jdbc:mariadb:" with the mysql driver type, is
                    // refused without connecting.
                    if (url != null && !"".equals(url)) {
						if (url.startsWith("jdbc:mysql:") && driverForDBConnection.equals(MARIADB_DRIVER_TYPE)) {
                            status.setProperty("authentication", "failed");
							status.setProperty("error", FormatUtil.getString("am.webclient.databasequerymonitor.mysql.mariadbdriver"));
                            return status;
                        }
                        else if (url.startsWith("jdbc:mariadb:") && driverForDBConnection.equals(MYSQL_DRIVER_TYPE)) {
                            status.setProperty("authentication", "failed");
                            status.setProperty("error", FormatUtil.getString("am.webclient.databasequerymonitor.mariadb.mysqldriver"));
                            return status;
                        }
                    } else {
						if (instance == null || "".equals(instance)) {
                            instance = dbname;
                        }
						if (driverForDBConnection.equals(MYSQL_DRIVER_TYPE)) {
						url = "jdbc:mysql://" + host + ":" + port + "/" + instance + "?characterEncoding=UTF-8";
                    } else {
						url = "jdbc:mariadb://" + host + ":" + port + "/?characterEncoding=UTF-8";
						}
					}
					// Both spellings, "userName"/"user" and "passWord"/"password", are set.
					// Driver.connect reads the standard JDBC "user" and "password" keys.
					Properties dbConProp = new Properties();
					dbConProp.setProperty("driverName", driverName);
                    dbConProp.setProperty("url", url);
                    dbConProp.setProperty("userName", username);
                    dbConProp.put("user", username);
                    if (password.equals("NULL")) { // For those MySQL servers which has no password
                        dbConProp.put("passWord", "");
                        dbConProp.put("password", "");
                    } else {
                        dbConProp.put("passWord", password);
                        dbConProp.put("password", password);
                    }
                    // With SSL on, both drivers get certificate verification, requireSSL and
                    // sslMode VERIFY_CA. The mysql driver also gets client and trust keystores
                    // pointing at Constants.APM_TRUSTSTORE_PATH, while the mariadb driver gets
                    // disableSslContextCache instead.
                    if ("true".equalsIgnoreCase(sslEnabled)) {
                        dbConProp.put("verifyServerCertificate", "true");
                        dbConProp.put("requireSSL", "true");
                        dbConProp.put("sslMode", "VERIFY_CA");
						if (driverForDBConnection.equals(MYSQL_DRIVER_TYPE)) {
                            dbConProp.put("useSSL", "true");
							dbConProp.put("clientCertificateKeyStoreUrl", "file:"+Constants.APM_TRUSTSTORE_PATH);
							dbConProp.put("clientCertificateKeyStorePassword", AMSecurityUtil.getAPMTrustStorePassword());
							dbConProp.put("trustCertificateKeyStoreUrl", "file:"+Constants.APM_TRUSTSTORE_PATH);
							dbConProp.put("trustCertificateKeyStorePassword",AMSecurityUtil.getAPMTrustStorePassword());
                        } else {
                            dbConProp.put("disableSslContextCache", "true");
                        }
                    } else {
                        // allowPublicKeyRetrieval is only ever the Boolean true placed in dbData
                        // by the retry in the catch below, and it is sent only on connections
                        // without SSL.
                        dbConProp.put("useSSL", "false");
					    if(dbData.containsKey("allowPublicKeyRetrieval") && (Boolean) dbData.get("allowPublicKeyRetrieval")){ //No need to i18n
					        dbConProp.put("allowPublicKeyRetrieval", "true"); //No need to i18n
					    }
                    }
					// The mariadb URL carries no database, so the instance is passed as a property
					// here; the mysql URL already has it in its path.
					if (MARIADB_DRIVER_TYPE.equals(driverForDBConnection) && instance != null) {
						dbConProp.put("database", instance);
                    }
					AMLog.info("[QueryUtil.java : getConnection] - Authentication for MySQL Server with url" + url);
                    // Under the JDBC Driver contract, connect returns null when the driver does
                    // not accept the URL. That case is reported as an invalid URL instead of being
                    // thrown.
                    con = d.connect(url, dbConProp);
                    if (con != null) {
                        status.setProperty("authentication", "passed");
                        status.put("connection", con);
                    } else {
                        status.setProperty("authentication", "failed");
                        status.setProperty("error", FormatUtil.getString("am.webclient.databasequerymonitor.mysql.invalidurl"));
                    }
                    return status;
                } catch (Exception ex) { // Connection failed
                    ex.printStackTrace();
                	// When the server refuses because public key retrieval is needed, the whole
                	// method runs again with allowPublicKeyRetrieval set in dbData. The retry
                	// repeats all validation and the mapped-resource lookups.
                	String err = ex.getMessage();					
					if (err!=null && !err.isEmpty() &&
					    (err.contains("Public Key Retrieval is not allowed") || err.contains("RSA public key is not available client side"))){ //No need to i18n
						dbData.put("allowPublicKeyRetrieval", true); //No need to i18n
						return getConnection(dbData);
					}
                	status.setProperty("authentication", "failed");
					// DBMonitorConnectionUtil.getMySQLErrorProps turns a known driver message into
					// an errorMessage key and a helpLink. An unknown message, or none, becomes the
					// general error text with the raw message inserted, and a help link is
					// appended after "<br>".
					Properties errorProps = new Properties();
					String error = ex.getMessage();
					if (error != null) {
						errorProps = DBMonitorConnectionUtil.getMySQLErrorProps(error);
					}
					if (!errorProps.isEmpty()) {
						error = errorProps.getProperty("errorMessage");
						helpLink = errorProps.getProperty("helpLink");
					} else {
						error = "am.querymonitor.generalerror.text"; //No need to i18n
						error = FormatUtil.getString(error, new String[] { ex.getMessage() });
					}
					if (helpLink != null) {
                        status.setProperty("error", FormatUtil.getString(error)+"<br>"+helpLink);
						return status;
                    }
					status.setProperty("error", FormatUtil.getString(error));
                    return status;
                }
            }
            else if(type.equalsIgnoreCase("MsSQL"))
            {
                // With a URL, the driver is loaded directly. Without one, the connection is
                // delegated to ScheduleMsSQLDataCollection.CheckAuthentication further down.
                if (url != null && !url.trim().equals("")) {
                    try {
						String driverClass;
						if (MICROSOFTJDBC_DRIVER_TYPE.equals(driverType)) {
							driverClass = MICROSOFTJDBC_DRIVER_CLASS;
						} else {
							driverClass = JTDSJDBC_DRIVER_CLASS;
						}
						Class dynamic = Class.forName(driverClass);
                        Driver d = null;
                        d = (Driver) dynamic.newInstance();
                        Properties p1 = new Properties();
                        p1.put("user", username);
                        if (password.equals("NULL")) {//For those MS-SQL servers such that anonymous connection to the same is enabled for database monitoring.
                            p1.put("password", "");
                        } else {
                            p1.put("password", password);
                        }
                        if (url.indexOf("domain=") != -1 || url.indexOf("domain=") != -1) {
                            p1.put("useNTLMv2", "true");
                        }
                        p1.put("connectTimeout", Constants.socketTimeOut * 1000);
						// The two drivers get socketTimeout values a factor of 1000 apart: with
						// Constants.socketTimeOut at 30, the MICROSOFTJDBC driver gets "300000"
						// and the JTDS driver "300". Only the former receives encrypt, set from
						// the SSL flag.
						if (MICROSOFTJDBC_DRIVER_TYPE.equals(driverType)) {
                            p1.put("socketTimeout", String.valueOf(10*Constants.socketTimeOut*1000));
							p1.put("encrypt", sslEnabled);
							// Validating the server certificate switches trustServerCertificate
							// off and points the driver at the product truststore, with the
							// keystore type chosen by FIPSUtil. Without validation,
							// trustServerCertificate is true and the server certificate is taken
							// as presented.
							if ("true".equalsIgnoreCase(validateServerCertificate)) {
								p1.put("trustServerCertificate", "false");
								p1.put("trustStore", Constants.APM_TRUSTSTORE_PATH);
								p1.put("trustStorePassword",AMSecurityUtil.getAPMTrustStorePassword());
								p1.put("trustStoreType", FIPSUtil.getKeyStoreType());
							} else {
							p1.put("trustServerCertificate", "true");
							}
                        } else {
                            p1.put("socketTimeout", String.valueOf(10*Constants.socketTimeOut));
							// The JTDS driver gets only ssl=request when SSL is on; it receives no
							// truststore settings.
							if ("true".equalsIgnoreCase(sslEnabled)) {
                                p1.put("ssl", "request");
                            }
                        }
                        // This runs just before connecting, so it sees only ids added to
                        // multiSubnetSQLQueryMonitor by earlier calls.
                        long resid = (resourceID != null ? Long.parseLong(resourceID) : -1);
						checkAndUpdateMultiSubnetInfo(p1, multiSubnetSQLMappedResourceID, resid);
                        con = d.connect(url, p1);
                        status.setProperty("authentication", "passed");
                        status.put("connection", con);
                    } catch (Exception ex) {
                        status.setProperty("authentication", "failed");
                        if (ex.getMessage() != null && (ex.getMessage().contains("java.net.ConnectException") || ex.getMessage().contains("java.net.UnknownHostException"))) {
                            status.setProperty("error", FormatUtil.getString("am.querymonitor.error.text"));
                        } else {
                            status.setProperty("error", FormatUtil.getString("am.querymonitor.generalerror.text", new String[]{ex.getMessage()}));
                        }
                        ex.printStackTrace();
                        try {
                            if (con != null) {
                                con.close();
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                } else {                    
                    // Without a URL, the host, port, credentials, kerberos flag, auth type,
                    // instance, driver, encryption and certificate settings go to
                    // ScheduleMsSQLDataCollection.CheckAuthentication, which returns the
                    // connection under "Connection" or an "error". Properties.setProperty rejects
                    // null values, so a null kerberos or driverType ends in the outer catch with
                    // an empty error.
                    Properties p = new Properties();
                    p.setProperty("HOST", host);
                    p.setProperty("PORT", port);
                    p.setProperty("username", username);
                    if (password != null) {
                        p.setProperty("password", password);
                    }
                    p.setProperty("dbname", dbname);
					p.setProperty("kerberos", kerberos);
                    if (authType != null) {
                        p.setProperty("authType", authType);
                    }
                    if( !(instance == null || "".equals(instance.trim()))){
                        p.setProperty("instance", instance);
                    }
					p.setProperty("driverType", driverType);
                    p.setProperty("encryption", sslEnabled);
					p.setProperty("validateServerCertificate", validateServerCertificate);
                    p.setProperty("Call", "QueryMonitor");
                    long resid = (resourceID != null ? Long.parseLong(resourceID) : -1);
					checkAndUpdateMultiSubnetInfo(p, multiSubnetSQLMappedResourceID, resid);
                    ScheduleMsSQLDataCollection connection = new ScheduleMsSQLDataCollection();
                    p = connection.CheckAuthentication(p);
                    if (p.get("Connection") != null) {
                        con = (Connection) p.get("Connection");
                        status.setProperty("authentication", "passed");
                        status.put("connection", con);
                    } else {
                        status.setProperty("authentication", "failed");
                        status.setProperty("error", p.getProperty("error"));                                                
                    }
                }                    
				// After an MsSQL connection for a known resourceID not yet listed, the server is
				// asked whether it is clustered or has 'IsHadrEnabled'. A yes adds the id, so the
				// connection just made runs without multiSubnetFailover but later calls for the
				// same id get it. For id 77 on such a server, the second call's properties carry
				// multiSubnetFailover=true.
				if (con != null && resourceID != null && !multiSubnetSQLQueryMonitor.contains(Long.valueOf(resourceID))) {
					ResultSet rslt = null;
					boolean flag = false;
					try {
						rslt = con.createStatement().executeQuery("SELECT CASE WHEN SERVERPROPERTY('IsClustered') = 1 OR SERVERPROPERTY('IsHadrEnabled') = 1 THEN 'true' ELSE 'false' END AS IsClusteredOrHAG");
						if (rslt.next()) {
							flag = rslt.getBoolean("IsClusteredOrHAG");
						}
					}catch (Exception e) {
				e.printStackTrace();
					} finally {
				        AMConnectionPool.closeStatement(rslt);
					}
					if (flag) {
						multiSubnetSQLQueryMonitor.add(Long.valueOf(resourceID));
						return status;
					}
				}
                return status;
            }
            else if (type.equalsIgnoreCase("Oracle") || type.equalsIgnoreCase("OracleRAC")) {
               // Oracle and OracleRAC share this code. With a URL both timeouts are
               // Constants.socketTimeOut times 1000, and the "am.oracle.disableOOB" server setting
               // adds oracle.net.disableOob.
               if (url != null && !url.trim().equals("")) {
                    try {
                        Driver d = null;
                        Class dynamic = Class.forName("oracle.jdbc.driver.OracleDriver");
                        d = (Driver) dynamic.newInstance();
                        Properties p1 = new Properties();
                        p1.put("user", username);
                        if (password != null && password.equals("NULL")) { //For those ORACLE servers such that anonymous connection to the same is enabled for database monitoring.
                            p1.put("password", "");
                        } else {
                            p1.put("password", password);
                        }
                        p1.put("connectTimeout", Constants.socketTimeOut * 1000);
                        p1.put("socketTimeout", Constants.socketTimeOut * 1000);
						if (DBUtil.getServerConfigValueasBoolean("am.oracle.disableOOB")) {
                            p1.put("oracle.net.disableOob", "true");
                        }
                        con = d.connect(url, p1);
                        status.setProperty("authentication", "passed");
                        status.put("connection", con);
                    } catch (Exception ex) {
                        status.setProperty("authentication", "failed");
                        if (ex.getMessage() != null && (ex.getMessage().contains("java.net.ConnectException") || ex.getMessage().contains("java.net.UnknownHostException"))) {
                            status.setProperty("error", FormatUtil.getString("am.querymonitor.error.text"));
                        } else {
                            status.setProperty("error", FormatUtil.getString("am.querymonitor.generalerror.text", new String[]{ex.getMessage()}));
                        }
                        ex.printStackTrace();
                        try {
                            if (con != null) {
                                con.close();
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                } else {
                    // Without a URL, OracleDBConnectionUtil.getOracleDBConnection builds the
                    // connection. The database name is passed as "instance", and OracleRAC is
                    // flagged through QMdbType.
                    Properties p = new Properties();
                    p.setProperty("host", host);
                    p.setProperty("port", port);
                    p.setProperty("username", username);
                    p.setProperty("password", password);
                    p.setProperty("instance", dbname);
                    p.setProperty("SSLEnabled", sslEnabled);
                    p.setProperty("resourceid", "1");
                    p.setProperty("Call", "QueryMonitor");
                    if(type.equalsIgnoreCase("OracleRAC")) {
                        p.setProperty("QMdbType", "Oracle-RAC");
                    }
                    OracleDBConnectionUtil ocl = new OracleDBConnectionUtil();
                    p = ocl.getOracleDBConnection(p);
                    if (p.get("Connection") != null) {
                        con = (Connection) p.get("Connection");
                        status.setProperty("authentication", "passed");
                        status.put("connection", con);
                    } else {
                        status.setProperty("authentication", "failed");
                        status.setProperty("error", p.getProperty("error"));
                    }
                }
            } else if (type.equalsIgnoreCase("DB2")) {
                // DB2 uses a supplied URL as given through DriverManager; otherwise
                // ScheduleDB2DataCollection.CheckAuthentication connects, with the SSL flag passed
                // as useSSL. Unlike the other delegated branches, a failure of that helper returns
                // at once.
                if (url != null && !url.trim().equals("")) {
                    try {
                        Class.forName("com.ibm.db2.jcc.DB2Driver");
                        System.out.println("the db2 url :" + url);
                        con = DriverManager.getConnection(url, username, password);
                        status.setProperty("authentication", "passed");
                        status.put("connection", con);
                    } catch (Exception ex) {
                        System.out.println("Query Monitor : Error occured while establishing connection to the " + type + " server using JDBC url : " + url + " and username : " + username + ". Error Message : " + ex.getMessage());
                        status.setProperty("authentication", "failed");
                        if (ex.getMessage().contains("java.net.ConnectException") || ex.getMessage().contains("java.net.UnknownHostException")) {
                            // When called from main, the message is printed and status keeps only
                            // authentication=failed, with no error key.
                            if (fromMain.equals("true")) {
                                System.out.println(ex.getMessage());
                            } else {
                                status.setProperty("error", FormatUtil.getString("am.querymonitor.error.text"));
                            }
                        } else {
                            if (fromMain.equals("true")) {
                                System.out.println(ex.getMessage());
                            } else {
                                status.setProperty("error", FormatUtil.getString("am.querymonitor.generalerror.text", new String[]{ex.getMessage()}));
                            }
                        }
                        ex.printStackTrace();
                        try {
                            if (con != null) {
                                con.close();
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                } else {
                    Properties p = new Properties();
                    p.setProperty("HOST", host);
                    p.setProperty("PORT", port);
                    p.setProperty("username", username);
                    p.setProperty("password", password);
                    p.setProperty("instance", dbname);
                    p.setProperty("useSSL", sslEnabled);
                    p.setProperty("Call", "QueryMonitor");
                    ScheduleDB2DataCollection connection = new ScheduleDB2DataCollection();
                    p = connection.CheckAuthentication(p);
                    if (p.get("Connection") != null) {
                        con = (Connection) p.get("Connection");
                        status.setProperty("authentication", "passed");
                        status.put("connection", con);
                    } else {
                        status.setProperty("authentication", "failed");
                        status.setProperty("error", p.getProperty("error"));
                        return status;
                    }
                }
            } else if (type.equalsIgnoreCase("Sybase")) {
                try {
                    Class.forName("net.sourceforge.jtds.jdbc.Driver");
					Properties p1 = new Properties();
                    if (url != null && !url.trim().equals("")) {
                        AMLog.debug("QueryUtil: getConnection :: the sybase url:" + url);
                        con = DriverManager.getConnection(url, username, password);
                    } else {
                        url = "jdbc:jtds:sybase://" + host + ":" + port;
						p1.setProperty("user", username);
						p1.setProperty("password", password);
						if (dbname != null) {
							p1.setProperty("databaseName", dbname);
						}
						p1.setProperty("appName", "ApplicationsManager");
						AMLog.debug("QueryUtil: getConnection :: the sybase url:" + url + ", database: " + dbname);
						con = DriverManager.getConnection(url, p1);
                    }
                    status.setProperty("authentication", "passed");
                    status.put("connection", con);
                } catch (Exception ex) {
                    System.out.println("Query Monitor : Error occured while establishing connection to the " + type + " server using JDBC url : " + url + " and username : " + username + ". Error Message : " + ex.getMessage());
                    status.setProperty("authentication", "failed");
                    if (ex.getMessage().contains("java.net.ConnectException") || ex.getMessage().contains("java.net.UnknownHostException")) {
                        if (fromMain.equals("true")) {
                            System.out.println(ex.getMessage());
                        } else {
                            status.setProperty("error", FormatUtil.getString("am.querymonitor.error.text"));
                        }
                    } else {
                        if (fromMain.equals("true")) {
                            System.out.println(ex.getMessage());
                        } else {
                            status.setProperty("error", FormatUtil.getString("am.querymonitor.generalerror.text", new String[]{ex.getMessage()}));
                        }
                    }
                    ex.printStackTrace();
                    try {
                        if (con != null) {
                            con.close();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            } else if (type.equalsIgnoreCase("Postgres") || type.equalsIgnoreCase("Kingbase")) {
                // Postgres and Kingbase both load the PostgreSQL driver, so after connecting
                // isProperKingbaseOrPostgresConnection checks which kind of server answered. A
                // true result has already marked status failed and closed the connection.
                if (url != null && !url.trim().equals("")) {
                    try {
                        Class.forName("org.postgresql.Driver");
                        con = DriverManager.getConnection(url, username, password);
						if (!isProperKingbaseOrPostgresConnection(con, status, type)) {
							status.setProperty("authentication", "passed");
                        status.put("connection", con);
                        }
                    } catch (Exception ex) {
                        status.setProperty("authentication", "failed");
                        if (ex.getMessage().contains("java.net.ConnectException") || ex.getMessage().contains("java.net.UnknownHostException")) {
                            status.setProperty("error", FormatUtil.getString("am.querymonitor.error.text"));
                        } else {
                            status.setProperty("error", FormatUtil.getString("am.querymonitor.generalerror.text", new String[]{ex.getMessage()}));
                        }
                        ex.printStackTrace();
                        try {
                            if (con != null) {
                                con.close();
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                } else {
                    // Without a URL, PgSQLUtil opens the connection, with isKingbaseDBMonitor set
                    // for Kingbase before the call. A missing connection takes its error text from
                    // putil.postProp.
                    Properties p = new Properties();
                    PgSQLUtil putil = new PgSQLUtil();
                    p.setProperty("DBHost", host);
                    p.setProperty("Port", port);
                    p.setProperty("UserName", username);
                    p.setProperty("Password", password);
                    p.setProperty("DBname", dbname);
                    p.setProperty("SSLEnabled", sslEnabled);
                    p.setProperty("Call", "QueryMonitor");
                    if (type.equalsIgnoreCase("Kingbase")) {
                        putil.isKingbaseDBMonitor = true;
                    }
                    try {
                        putil.getPGSQLConnection(1L, p);
                        if (putil.connection != null) {
                            con = putil.connection;
							if (!isProperKingbaseOrPostgresConnection(con, status, type)) {
                            status.setProperty("authentication", "passed");
                            status.put("connection", con);
                            }
                        } else {
                            status.setProperty("authentication", "failed");
                            status.setProperty("error", putil.postProp.getProperty("error"));
                        }
                    } catch (Exception exec) {
                        // An exception from PgSQLUtil returns status without an authentication
                        // key.
                        exec.printStackTrace();
                        return status;
                    }
                }
            } else if (type.equalsIgnoreCase("Informix")) {
                dbservername = dbData.getProperty("DBServerName");
                try {
                    if (dbname == null || dbname.isEmpty()) {
                        dbname = "sysmaster";
                    }
                    url = "jdbc:informix-sqli://" + host + ":" + port + "/" + dbname;
                    Properties props = new Properties();
                    props.put("INFORMIXSERVER", dbservername);
                    props.put("user", username);
                    props.put("password", password);
                    props.put("LOGINTIMEOUT", String.valueOf(Constants.socketTimeOut * 1000));//Timeout has to be mentioned in milliseconds - No need to i18n
                    Class.forName("com.informix.jdbc.IfxDriver");
                    con = DriverManager.getConnection(url, props);
                    status.setProperty("authentication", "passed");
                    status.put("connection", con);
                } catch (Exception ex) {
                    System.out.println("Query Monitor : Error occured while establishing connection to the " + type + " server using Host : " + host + ", Port : " + port + " and username : " + username + ". Error Message : " + ex.getMessage());
                    status.setProperty("authentication", "failed");
                    if (ex.getMessage().contains("java.net.ConnectException") || ex.getMessage().contains("java.net.UnknownHostException")) {
                        if (fromMain.equals("true")) {
                            System.out.println(ex.getMessage());
                        } else {
                            status.setProperty("error", FormatUtil.getString("am.querymonitor.error.text"));
                        }
                    } else {
                        if (fromMain.equals("true")) {
                            System.out.println(ex.getMessage());
                        } else {
                            status.setProperty("error", FormatUtil.getString("am.querymonitor.generalerror.text", new String[]{ex.getMessage()}));
                        }
                    }
                    ex.printStackTrace();
                    try {
                        if (con != null) {
                            con.close();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            } else if (type.equalsIgnoreCase("Ingres")) {
                // Ingres always builds its URL from host, port and database and ignores a supplied
                // URL. An error message naming the driver class is reported with the no-driver
                // text.
                try{
                    url = "jdbc:ingres://" + host + ":" + port + "/" + dbname;
                    Class.forName("com.ingres.jdbc.IngresDriver");
                    con = DriverManager.getConnection(url, username, password);
                    status.setProperty("authentication", "passed");
                    status.put("connection", con);
                } catch (Exception ex) {
                    status.setProperty("authentication", "failed");
                    if (ex.getMessage().contains("java.net.ConnectException") || ex.getMessage().contains("java.net.UnknownHostException")) {
                        status.setProperty("error", FormatUtil.getString("am.querymonitor.error.text"));
                    } else {
                        if(ex.getMessage() != null && ex.getMessage().contains("com.ingres.jdbc.IngresDriver")){
                            status.setProperty("error", FormatUtil.getString("am.querymonitor.ingres.nodriver.text"));
                        } else{
                            status.setProperty("error", FormatUtil.getString("am.querymonitor.generalerror.text", new String[]{ex.getMessage()}));
                        }
                    }
                    ex.printStackTrace();
                    try {
                        if (con != null) {
                            con.close();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            } else if(type.equalsIgnoreCase("AS400DB2")){

            	// Checking for license
				FreeEditionDetails fed = FreeEditionDetails.getFreeEditionDetails();

				// When FreeEditionDetails does not allow AS400 and the monitor is still managed,
				// it is moved to unmanaged and the admin address, if configured, is mailed. Status
				// is then returned with no keys, so callers see neither passed nor failed.
				if(!fed.isAS400Allowed() && !DBUtil.isUnManaged(resourceID)){
					// If it is not allowed then make the monitor unmanaged
					DataCollectionControllerUtil.updateUnManageMonitors(new String[] {},String.valueOf(resourceID));
					AMLog.debug("DB2 for iSeries Query Monitor : All DB2 for i Database Query Monitors are made to UnManaged State as the Customer License File duration have ended for resourceID ="+resourceID);
					if (Constants.isAdminEmailIDInitilized()) {
						Properties mail = new Properties();
						mail.setProperty("fromAddress", Constants.ADMIN_EMAIL_ADDRESS);
						mail.setProperty("toAddress", Constants.ADMIN_EMAIL_ADDRESS);
						mail.setProperty("message", FormatUtil.getString("am.webclient.admin.mail.message", new String[] { host }));
						mail.setProperty("subject", FormatUtil.getString("am.webclient.admin.mail.subject"));
						MailToSendUtil.sendEmailMessage(mail);
					}
					return status;
				}

                // The ping through ScheduleAS400DataCollection.CheckAuthentication runs only when
                // no URL is given. The connection is opened with getAS400Connection only after p
                // reports authentication passed.
                Properties p = new Properties();
                if (url == null || url.trim().equals("")) {
                    p.setProperty("HOST", host);
                    p.setProperty("username", username);
                    p.setProperty("password", password);
                    ScheduleAS400DataCollection as400 = new ScheduleAS400DataCollection();
                    p = as400.CheckAuthentication(p);
                }
                if("passed".equals(p.getProperty("authentication")))
                {                                        
                    status.setProperty("authentication", "passed");
                    con = QueryUtil.getAS400Connection(host, username, password, url);
                    status.put("connection", con);
                }
                else
                {
                    AMLog.debug("DB2 for iSeries Query Monitor : Ping Error :" + p.getProperty("exception") + "For Host :" + host + ", User :" + username);
					status.setProperty("authentication", "failed");
                    status.setProperty("error", FormatUtil.getString(p.getProperty("error")+" <br>"+FormatUtil.getString("Error Message")+":<br> "+p.getProperty("exception")));
                }
				// getAS400Connection returns null when the user name fails its pattern or the
				// driver throws. A passed ping with a null connection is reported as a pattern
				// failure.
				if("passed".equals(p.getProperty("authentication")) && con == null){
					AMLog.debug("DB2 for iSeries Query Monitor : Username ragex validation failed :For Host :" + host + ", User :" + username);
					status.setProperty("authentication", "failed");
					status.setProperty("error", FormatUtil.getString("Error Message") + ":<br> Username regex validation failed");
				}
                
            } else if (type.equalsIgnoreCase("MaxDB")) {
            	FreeEditionDetails fed = FreeEditionDetails.getFreeEditionDetails();
            	// Existing monitors are moved to unmanaged state without a SAP license,
            	// new MaxDB query monitors are refused.
            	if(resourceID!= null && !"null".equals(resourceID)){
            		if(!fed.isSAPAllowed() && !DBUtil.isUnManaged(resourceID)){
						DataCollectionControllerUtil.updateUnManageMonitors(new String[] {},String.valueOf(resourceID));
						AMLog.debug("SAP add-on license was expired and hence your "+"SAP MaxDB"+" Database Query Monitors running at " + host + ":" + port +" has been moved to unmanaged state." + resourceID);
						if (Constants.isAdminEmailIDInitilized()) {
							Properties mail = new Properties();
							mail.setProperty("fromAddress", Constants.ADMIN_EMAIL_ADDRESS);
							mail.setProperty("toAddress", Constants.ADMIN_EMAIL_ADDRESS);
							mail.setProperty("message",FormatUtil.getString("am.querymonitor.maxdb.mail.message",new String[] {host, port}));
							mail.setProperty("subject", FormatUtil.getString("am.querymonitor.maxdb.mail.subject"));
							MailToSendUtil.sendEmailMessage(mail);
							return status;
						}
					}
            	}
            	else{
            		if(!fed.isSAPAllowed()){
            			AMLog.debug("License does not support SAP MaxDB Database Query Monitors. Hence failed to add monitors :Host:port"+host+":"+port+".");
            			status.setProperty("authentication", "failed"); 
            			status.setProperty("error", FormatUtil.getString("am.webclient.sap.maxdb.freeedition.notsupported"));
            			return status;
            		}
            	}
                try {
                	url = "jdbc:sapdb://" + host + ":" + port + "/" + dbname;
                    Class.forName("com.sap.dbtech.jdbc.DriverSapDB");
                    con = DriverManager.getConnection(url, username, password);
                    status.setProperty("authentication", "passed");
                    status.put("connection", con);
                } catch (Exception ex) {
                    status.setProperty("authentication", "failed");
                    if (ex.getMessage().contains("java.net.ConnectException") || ex.getMessage().contains("java.net.UnknownHostException")) {
                        status.setProperty("error", FormatUtil.getString("am.querymonitor.error.text"));
                    } else {
                        if(ex.getMessage() != null && "com.sap.dbtech.jdbc.DriverSapDB".contains(ex.getMessage())){
                            status.setProperty("error", FormatUtil.getString("am.querymonitor.maxdb.nodriver.text"));
                        } else{
                            status.setProperty("error", FormatUtil.getString("am.querymonitor.generalerror.text", new String[]{ex.getMessage()}));
                        }
                    }
                    ex.printStackTrace();
                    try {
                        if (con != null) {
                            con.close();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            } else if (type.equalsIgnoreCase("SAPHANA")) {
            	String nameToPrint = new StringBuilder(host).append("_").append(dbname).toString();
                Properties dbConn = new Properties();
                if(url == null || url.trim().equals("")){
                    url = "jdbc:sap://" + host + ":" + port;
                }
                dbConn.setProperty("currentschema", dbname);
                dbConn.setProperty("url", url);
                dbConn.setProperty("userName", ((username != null) && !(username.isEmpty()) ? username : ""));
                dbConn.setProperty("passWord",((password != null) && !(password.isEmpty()) ? password : ""));
                dbConn.setProperty("driverName", "com.sap.db.jdbc.Driver");
                DBSocketConnection dbCon = new DBSocketConnection();
            	try {
                	AMLog.debug(new StringBuilder("QueryUtil SAPHANA: Trying to connect with Host_DB: ").append(nameToPrint).append(", using url: " + url));
					con = dbCon.connect(dbConn);
                	status.setProperty("authentication", "passed");
                	status.put("connection", con);
            	}catch(SQLException exe){
            		exe.printStackTrace();
            		status.setProperty("authentication", "failed"); 
            		String error = exe.getMessage();
            		AMLog.debug(new StringBuilder("QueryUtil SAPHANA:SQLException while connecting with :").append(nameToPrint).append(" Error:" + error));
            		// Two SQLException messages are translated: one containing "authentication
            		// failed", and one containing "No suitable driver found", which names the
            		// classes folder under user.dir. Any other message is shown raw.
            		if(error.indexOf("authentication failed") != -1){
            			error = FormatUtil.getString("am.saphana.error.authenticationFailed");
            		}
					else if (error.indexOf("No suitable driver found") != -1) {
						String location = System.getProperty("user.dir") + File.separator + "classes";
						error = FormatUtil.getString("am.saphana.error.driverNotFound", new String[] { location });
					}
            		status.setProperty("error", error);
                    try {
                        if (con != null) {
                            con.close();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
            	}catch(Exception ex){
            		// A non-SQL exception sets only the raw error; authentication is left unset.
            		ex.printStackTrace();
            		String error = ex.getMessage();
            		AMLog.debug(new StringBuilder("QueryUtil SAPHANA:Error while connecting with :").append(nameToPrint).append(" Error:" + error));
            		status.setProperty("error", error);
                    try {
                        if (con != null) {
                            con.close();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
            	}
            } else if (type.equalsIgnoreCase("DamengDB")) {
                // Dameng sends a supplied URL through DmDriver and DriverManager; otherwise
                // DamengDataCollector.CheckAuthentication builds the connection.
                if (url != null && !url.trim().equals("")) {
                    try {
                        Class.forName("dm.jdbc.driver.DmDriver");
                        con = DriverManager.getConnection(url, username, password);
                        status.setProperty("authentication", "passed");
                        status.put("connection", con);
                    } catch (Exception ex) {
                        status.setProperty("authentication", "failed");
                        if (ex.getMessage().contains("java.net.ConnectException") || ex.getMessage().contains("java.net.UnknownHostException")) {
                            status.setProperty("error", FormatUtil.getString("am.querymonitor.error.text"));
                        } else {
                            status.setProperty("error", FormatUtil.getString("am.querymonitor.generalerror.text", new String[]{ex.getMessage()}));
                        }
                        ex.printStackTrace();
                        try {
                            if (con != null) {
                                con.close();
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                } else {
                    Properties p = new Properties();
                    p.setProperty("HostName", host);
                    p.setProperty("Port", port);
                    p.setProperty("UserName", username);
                    p.setProperty("Password", password);
                    p.setProperty("Call", "QueryMonitor");
                    DamengDataCollector connection = new DamengDataCollector();
                    p = connection.CheckAuthentication(p);
                    if (p.get("Connection") != null) {
                        con = (Connection) p.get("Connection");
                        status.setProperty("authentication", "passed");
                        status.put("connection", con);
                    } else {
                        status.setProperty("authentication", "failed");
                        status.setProperty("error", p.getProperty("error"));
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception that escapes a branch ends here as failed with an empty error,
            // including one from a missing property or an id that does not parse. A connection
            // already opened is closed first.
            status.setProperty("authentication", "failed");
            status.setProperty("error", "");
            ex.printStackTrace();
            try {
                if (con != null) {
                    con.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return status;
        }
        // A Database value that matches no branch leaves status without an authentication or
        // connection entry.
        return status;
    }

	 /**
	  * Adds multiSubnetFailover=true when resourceID is in multiSubnetSQLQueryMonitor; otherwise
	  * passes the mapped id as "id", which is -1 when no existing monitor was reused. For listed
	  * resource 77, p gets multiSubnetFailover. For a new monitor (-1) mapped to 42, p gets id=42.
	  */
	 private static void checkAndUpdateMultiSubnetInfo(Properties p,long multiSubnetSQLMappedResourceID,long resourceID){
		if(resourceID!=-1 && multiSubnetSQLQueryMonitor.contains(resourceID)){
			p.put("multiSubnetFailover","true");
		}else{
			p.put("id",String.valueOf(multiSubnetSQLMappedResourceID));
		}
	}

    /**
     * Returns true only when the server kind disagrees with the type: a Kingbase server answering
     * a "Postgres" request, or a non-Kingbase server answering "Kingbase". In that case status is
     * set to failed with the matching message and the connection is closed. A check that throws
     * returns false, so the caller treats the connection as good.
     */
    private static boolean isProperKingbaseOrPostgresConnection(Connection con, Properties status, String type) {
        Statement stmt = null;
       try {
           PgSQLUtil putil = new PgSQLUtil();
            stmt = con.createStatement();
            boolean isKingbaseDB = putil.isKingBaseDB(stmt, 0L);
           if ((isKingbaseDB && type.equalsIgnoreCase("Postgres")) || (!isKingbaseDB && type.equalsIgnoreCase("Kingbase"))) {
               status.setProperty("authentication", "failed");
                String errorString = isKingbaseDB ?
                       FormatUtil.getString("am.webclient.postgres.notvaliddb.text") :
                       FormatUtil.getString("am.webclient.kingbase.notvaliddb.text");
               status.setProperty("error", errorString);
                try {
                    if (con != null) {
                        con.close();
                    }
               } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
       } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
           } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;

    }

	/**
	 * Reads the SSL flag from the mapped query monitor's own table when the mapped resource is a
	 * query monitor or the type is Postgres, Oracle or Kingbase. For MsSQL, MySQL and DB2 it reads
	 * AM_RESOURCECONFIG_EXT.SSLENCRYPTION. Any other type leaves the query empty, so execution
	 * throws and "false" is returned; "false" is also the answer when no row matches.
	 */
	private static String getSSLStatus(String monType,long mappedResourceID){    	
    	String query = "";
    	String monitorType = "";
    	String sc = DBQueryUtil.getSpecialCharToAppend();
    	ResultSet result = null;
    	if(isQueryMonitor(Long.toString(mappedResourceID))) {
    		monitorType = "QueryMonitor";
    	} else {
    		monitorType = getconcernedMonitorType(monType);
    	}
        String monitorTable = DataCollectionControllerUtil.getAuthenticationTableName (monitorType);
    	try {
    		if("QueryMonitor".equals(monitorType) || "Postgres".equals(monType) || "Oracle".equals(monType) || "Kingbase".equals(monType)) {
    			query = "select "+sc+"SSLEnabled"+sc+" from "+monitorTable+" where ResourceID="+mappedResourceID;	
    		} else if(("MsSQL").equals(monType) || ("MySQL").equals(monType) ||("DB2").equals(monType) ){
        		query = "select SSLENCRYPTION as "+sc+"SSLEnabled"+sc+" from AM_RESOURCECONFIG_EXT where RESOURCEID="+mappedResourceID;	
    		}
    		result = AMConnectionPool.executeQueryStmt(query);
    		if(result.next()) {
    			// The stored text is returned as is, without being normalised to "true" or
    			// "false".
    			return result.getString("SSLEnabled");
    		}
    		return "false";
    	}catch(Exception exe){
    		exe.printStackTrace();
            AMLog.debug("Query Util : Error while getting SSLStatus for Monitor type ="+ monType +", mappedResourceID = "+ mappedResourceID +", Error =" + exe.getMessage());
    		return "false";
    	}finally{
    		AMConnectionPool.closeResultSet(result);
    	}
    }

	public static Connection getAS400Connection (String hostname, String username, String password, String url){
		try{
			// A failure to register only logs; the connection attempt still follows.
			DriverManager.registerDriver(new AS400JDBCDriver());
		}catch(Exception e){
			AMLog.debug("DB2 for iSeries Query Monitor : Unable to load IBM Toolbox for Java JDBC driver");
		}
		
		Connection connection = null;
		try{
			if(url != null && (!url.trim().isEmpty())) {
				connection = DriverManager.getConnection(url);
				return connection;
			} else {
			if (!SecurityUtil.matchPattern(username, "^[\\p{L}\\p{N}\\`\\~\\!\\@\\#\\$\\%\\^\\*\\(\\)\\-\\_\\=\\+\\ \\{\\[\\}\\]\\|\\\\\\:\\'\\\"\\<\\,\\>\\.\\?\\/]{1,1024}$")) {
                    AMLog.debug("DB2 for iSeries Query Monitor : username failed validation");
                    return null;
                }
			String builtUrl = "jdbc:as400://" + hostname + ";prompt=false;errors=full;";
			connection = DriverManager.getConnection(builtUrl, username, password);
			}
			return connection;
		}catch(Exception e){
			AMLog.debug(
							"DB2 for iSeries Query Monitor : Unable to get DriverManager Connection."
									+ "For the  user:" + username
									+ " while connecting " + hostname);
		}
		
		return connection;
	}

    /**
     * Command-line check of getConnection. The arguments are type, host, port and user, then
     * either the database (five arguments, empty password) or password and database (six). "MySQL
     * db1 3306 root sales" connects with an empty password. It connects first by host name and
     * then by the resolved address, and fromMain makes several branches print their errors.
     */
    public static void main (String[] args){
        Properties dbParam = new Properties();
        String hostname = args.length > 1 ? args[1] : "";
        String ip = "";
        // Fewer than five arguments print the usage line and exit with status 0.
        if (args.length < 5) {
           System.out.println("Usage : <Script Name> DBType Hostname Port Username Password DatabaseName \n");
            System.exit(0);
       }
       if (args.length == 5) {
            dbParam.setProperty("Database", args[0]);
            dbParam.setProperty("HostName", hostname);
            dbParam.setProperty("Port", args[2]);
            dbParam.setProperty("Username", args[3]);
            dbParam.setProperty("Database Name", args[4]);
            dbParam.setProperty("Password", "");
        }
       else if (args.length == 6) {
            dbParam.setProperty("Database", args[0]);
            dbParam.setProperty("HostName", hostname);
            dbParam.setProperty("Port", args[2]);
            dbParam.setProperty("Username", args[3]);
            dbParam.setProperty("Password", args[4]);
            dbParam.setProperty("Database Name", args[5]);
        }
       dbParam.setProperty("fromMain", "true");
       Properties dbStatus = QueryUtil.getConnection(dbParam);
        if(dbStatus.size() > 0 && dbStatus != null && (dbStatus.getProperty("authentication").equals("passed"))) {
            System.out.println("\n Connection for database "+""+args[0]+" using hostname "+""+ args[1] +" and port number "+""+args[2]);
        }

       System.out.println("============================================================================================================");
        System.out.println("                                Trying to connect using IP address");
        System.out.println("============================================================================================================");

       // If the name does not resolve, ip stays "" and the second attempt uses an empty HostName.
       try{
            ip = InetAddress.getByName(hostname).getHostAddress();
       }
       catch(Exception e){
            System.out.println("\n Problem in getting ip address for the host "+""+hostname+" \n");
            e.printStackTrace();
        }

       dbParam.setProperty("HostName", ip);  
        dbStatus = QueryUtil.getConnection(dbParam);
        if(dbStatus.size() > 0 && dbStatus != null && (dbStatus.getProperty("authentication").equals("passed"))) {
            System.out.println("\n Connection for database "+""+args[0]+" using IP "+""+ip +" and port number "+""+args[2]);
        }
    }

    /**
     * Finds or creates the AM_ManagedObject that stands for one row of a query monitor table. The
     * resource name is tablename, row key and scriptid joined by '_', so "Execution Time", "select
     * a from t" and 10 give "Execution Time_select a from t_10". An existing name is reused;
     * otherwise a new object of type QueryMonitor_<tablename>_ROW is created and linked. Returns
     * -1 if the lookup throws before an id is known.
     */
    public static int getRowResid(String mocontainer , String tablename , int scriptid , int table_healthid,int tableid){
       int rowresid = -1;
        boolean isRowidExists = true;
        AMConnectionPool.getInstance();
        PreparedStatement ps=null;
        ResultSet rs=null;
        String tempId = null;
        try{
            // Row keys longer than 1960 characters are first matched by full text in
            // AM_QUERY_EXETIME_MAPPER, and the stored ROWID is returned if
            // DBUtil.getResourceNameFromId still finds it. Otherwise isRowidExists becomes false,
            // which forces a new object even when the truncated name matches. Only the first 1960
            // characters go into the name.
            if(mocontainer.length() > 1960){
                ps = AMConnectionPool.getPreparedStatement("SELECT ROWID FROM AM_QUERY_EXETIME_MAPPER WHERE QUERY=? AND RESOURCEID="+scriptid);
                ps.setString(1, mocontainer);
                rs = ps.executeQuery();
                if(rs.next()){
                    tempId = DBUtil.getResourceNameFromId(String.valueOf(rs.getInt("ROWID"))) != null ? String.valueOf(rs.getInt("ROWID")) : null;
                }
                if(tempId != null){
                    return Integer.parseInt(tempId);
                }else{
                    isRowidExists = false;
                }
               mocontainer = mocontainer.substring(0,1960);
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
            String mo_name = tablename+"_"+mocontainer+"_"+scriptid;
            // Control characters, line breaks included, are removed so a multi-line query still
            // gives a one-line name for both the lookup and the insert.
            mo_name = mo_name.replaceAll("[\\p{Cntrl}]","");
            System.out.println("the mo_name:"+mo_name);
            ps = AMConnectionPool.getConnection().prepareStatement("SELECT RESOURCEID FROM AM_ManagedObject Where RESOURCENAME=?");
            ps.setString(1,mo_name);
            rs = ps.executeQuery();
            // A name match is used only while isRowidExists holds; a long key whose mapper entry
            // was missing always creates a new object.
            if(rs.next() && isRowidExists){
                rowresid =rs.getInt(1);
                System.out.println("the rowresid:"+rowresid);
            }else{
                //to get ManagedObjectDao Object
               AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
                //Creating ManagedObjectEntry for row
               AMManagedObject ammo = new AMManagedObject();
                String rowresourcetype = "QueryMonitor_"+tablename+"_ROW";
                ammo.setType(rowresourcetype);
                // The display name keeps at most the first 100 characters. The description uses
                // the name built from the possibly longer key.
                if(mocontainer.length()>100){
					mocontainer = mocontainer.substring(0, 100);
				}
                ammo.setDISPLAYNAME(mocontainer);
                mocontainer = tablename+"_"+mocontainer+"_"+scriptid;
                ammo.setRESOURCENAME(mo_name);
                ammo.setDESCRIPTION("Script Table  Monitoring: for " + mocontainer);
                dao.create(ammo);
                rowresid = ammo.getRESOURCEID();

               // A new row is recorded in AM_TABLE_ROWS and as a child of the script before its
               // fault mappings are added.
               rowEntry(scriptid,tableid,rowresid);

               try{
                   AMConnectionPool.getInstance();
                    Statement toinsert = AMConnectionPool.getConnection().createStatement();
                    DBUtil.insertParentChildMapper(scriptid , rowresid);
                    new AMAttributesDependencyAdder();
                    // With RCA enabled, five AM_RCAMAPPER rows and six AM_RCARULESMAPPER rows are
                    // batched for the new row, using fixed attribute ids and table_healthid. They
                    // run in one batch with the script mapping below. A failure in the batch is
                    // printed and the new id is still returned.
                    if(FaultUtil.isRCAEnabled()){
                        String rcamapperentry = "insert into AM_RCAMAPPER values (" + rowresid + "," + table_healthid + "," + rowresid + "," + "5005" + ")";
                        String rcamapperentry1 = "insert into AM_RCAMAPPER values (" + rowresid + "," + table_healthid + "," + rowresid + "," + "5004" + ")";
                        String rcamapperentry2 = "insert into AM_RCAMAPPER values (" + rowresid + "," + table_healthid + "," + rowresid + "," + "5003" + ")";
                        String rcamapperentry3 = "insert into AM_RCAMAPPER values (" + rowresid + "," + table_healthid + "," + rowresid + "," + "6050" + ")";
                        String rcamapperentry4 = "insert into AM_RCAMAPPER values (" + rowresid + "," + table_healthid + "," + rowresid + "," + "6051" + ")";
                        System.out.println("the rcamapperentry:"+rcamapperentry);
                        System.out.println("the rcamapperentry1:"+rcamapperentry1);
                        System.out.println("the rcamapperentry2:"+rcamapperentry2);
                        toinsert.addBatch(rcamapperentry);
                        toinsert.addBatch(rcamapperentry1);
                        toinsert.addBatch(rcamapperentry2);
                        toinsert.addBatch(rcamapperentry3);
                        toinsert.addBatch(rcamapperentry4);

                       String rcarulesmapper = "insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values(" + rowresid + "," + "5003,1)";
                        String rcarulesmapper1 = "insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values(" + rowresid + "," + "5004,1)";
                        String rcarulesmapper2 = "insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values(" + rowresid + "," + "5005,1)";
                        String rcarulesmapper3 = "insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values(" + rowresid + "," + "6050,1)";
                        String rcarulesmapper4 = "insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values(" + rowresid + "," + "5006,1)";
                        String rcarulesmapper5 = "insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values(" + rowresid + "," + "6051,1)";
                        System.out.println("the rcarulesmapper:"+rcarulesmapper);
                        System.out.println("the rcarulesmapper1:"+rcarulesmapper1);
                        System.out.println("the rcarulesmapper2:"+rcarulesmapper2);
                        System.out.println("the rcarulesmapper3:"+rcarulesmapper3);
                        toinsert.addBatch(rcarulesmapper);
                        toinsert.addBatch(rcarulesmapper1);
                        toinsert.addBatch(rcarulesmapper2);
                        toinsert.addBatch(rcarulesmapper3);
                        toinsert.addBatch(rcarulesmapper4);
                        toinsert.addBatch(rcarulesmapper5);
                    }
                    try{
                        // This AM_RCAMAPPER row, added whether or not RCA is on, holds scriptid,
                        // 5001, the new row id and 5006.
                        String rca2 = "insert into AM_RCAMAPPER values(" + scriptid + "," + 5001 + "," + rowresid + "," + 5006 + ")";
                        System.out.println("the rca2:"+rca2);
                        toinsert.addBatch(rca2);
                   }catch(Exception e){}
                   toinsert.executeBatch();
                    toinsert.close();
               }catch(Exception exc){
                  exc.printStackTrace();
                }
           }
       }catch(Exception exc){
           exc.printStackTrace();
        }
        finally{
            try{
                AMConnectionPool.closeStatement(rs);
                if(ps!=null){
                    ps.close();
                }
           } catch(Exception ex){
               ex.printStackTrace();
            }
        }
        return rowresid;

    }

	/**
	 * Inserts one (resourceid, tableid, rowid) row into AM_TABLE_ROWS. A failure is printed and
	 * otherwise ignored.
	 */
	public static void rowEntry(int resourceid,int tableid,int rowid){
    	try{
    		AMConnectionPool.getInstance();
    		String qry = "insert into AM_TABLE_ROWS values("+resourceid+","+tableid+","+rowid+")";
    		AMConnectionPool.executeUpdateStmt(qry);
    	}catch(Exception exc){
    		exc.printStackTrace();
    	}
    }

	/**
	 * Add-mode shortcut: no precomputed details, isEdit false so the connection is closed at the
	 * end, and an empty queryToAdd.
	 */
	public static boolean insertQryAttributes(Properties dbData, int resourceid, int baseid, Connection con){
		return QueryUtil.insertQryAttributes(dbData, resourceid, baseid, con, null, false, "");
	}

	/**
	 * Creates or updates the tables for the queries of a query monitor.
	 * @param dbData monitor properties; "Queries" holds the queries separated by new lines.
	 * @param con connection, closed at the end unless isEdit is true.
	 * @param isEdit true in edit mode, false in add mode.
	 */

	public static boolean insertQryAttributes(Properties dbData, int resourceid, int baseid,Connection con,Hashtable details,boolean isEdit,String queryToAdd)
	{
		String error = "";
		boolean change=false;
		Multimap<Integer, String> deleteAttributes = ArrayListMultimap.create();
		try	{
			String dbType = null;
			ArrayList nt=new ArrayList();
			StringTokenizer st = null;
			dbType = dbData.getProperty("Database");
			String q = dbData.getProperty("Queries");
			String results = dbData.getProperty("Show Query Output");
			st = new StringTokenizer(q,"\n");
			String pre_qry = "";
			List<String> arr=new ArrayList<String>();
			Set<String> newSet = new HashSet<String>();
			Set<String> oldSet = new HashSet<String>();
			HashMap<String, String> tempQueriesMap = new HashMap();
			Multimap oldquerymap = ArrayListMultimap.create();
			Multimap newquerymap = ArrayListMultimap.create();
			ResultSet rs=null;

			// change true means every submitted query is handled as new: no stored queries are
			// loaded, nothing is paired with an old table, and no old table is deleted for lack of
			// a partner. It is set for montype "QueryMonitor" here, and again when NewTable is
			// "true".
			if(dbData.getProperty("montype") !=null && dbData.getProperty("montype").equals("QueryMonitor"))
				change = true;
			else
			{
				try
				{
					// Old queries are those in AM_QUERY_EXETIME_MAPPER whose row object has type
					// 'QueryMonitor_Execution Time_ROW' and a name ending in '_' plus the resource
					// id, which matches the names getRowResid builds for execution-time rows.
					String selectdetails="select QUERY from AM_QUERY_EXETIME_MAPPER where ROWID in (select RESOURCEID from AM_ManagedObject where RESOURCENAME like '%_"+resourceid+"' and type = 'QueryMonitor_Execution Time_ROW')";
					rs =AMConnectionPool.executeQueryStmt(selectdetails);
					while(rs.next())
					{
						String quer=rs.getString("QUERY");
						arr.add(quer.trim());
						oldSet.add(quer.trim());
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					AMConnectionPool.closeResultSet(rs);
				}
			}
			// The debug switch am.webclient.querymonitor.debug.enabled sends the same line to both
			// the general and the Oracle monitor debug logs. newSet is still empty at this point.
			if(DBUtil.getGlobalConfigValueasBoolean("am.webclient.querymonitor.debug.enabled")){
				AMLog.debug("Debug :: QueryUtil.insertQryAttributes :: QueryMonitor update for resourceid = "+resourceid+ " :: oldQueriesSet = "+oldSet+" :: newQueriesSet = "+newSet);
				AMLog.logOracleMonitorDebug("Debug :: QueryUtil.insertQryAttributes :: QueryMonitor update for resourceid = "+resourceid+ " :: oldQueriesSet = "+oldSet+" :: newQueriesSet = "+newSet);
			}
			HashMap<String,String> toBeModified= new HashMap<>();
			Map<String,List<String>> queryVsDetails = new HashMap<>();
			String tablId=null;
			ArrayList dupTableNames= new ArrayList();
			// Each submitted line is trimmed. A line already stored, with NewTable "false", stays
			// as it is: it leaves oldSet, and if it is a select its table name goes into
			// tempQueriesMap, so a new query reading the same table counts as a duplicate. All
			// other lines form newSet.
			while(st.hasMoreTokens())
			{
				String temp=st.nextToken().trim();
				if(oldSet.contains(temp) && "false".equalsIgnoreCase(dbData.getProperty("NewTable"))){
					oldSet.remove(temp);
					// The first word is everything before the first space, so a query with no
					// space throws here and the method returns false.
					String slt = temp.substring(0,temp.indexOf(" "));
					if(slt.trim().equalsIgnoreCase("select")){
						tempQueriesMap.put(gettableName(temp,con,dbType),temp);
					}
					continue;
				}
				newSet.add(temp);
			 }
			// Maps each stored query text to [tablename, tableid] for this monitor. This is the
			// opposite order from the [tableid, tablename] lists that addElement builds.
			final HashMap tableDetailsMap = getExistingQueryIdAndTableName(resourceid);
			// With NewTable "true", the tables of every stored query are scheduled for deletion,
			// because the unchanged-query shortcut above never applies then. oldSet then drops the
			// resubmitted queries, so only execution-time rows of queries that are gone are
			// deleted. Example: stored A and B, submitted A and C: the tables of A and B are
			// deleted, B's rows are deleted, and tables are created for A and C.
			if("true".equalsIgnoreCase(dbData.getProperty("NewTable"))){
				change=true;
				for(String str:oldSet){
					ArrayList<String> detailsList = (ArrayList<String>)tableDetailsMap.get(str);
					if(detailsList!=null){
						tablId=detailsList.get(1);
                        deleteAttributes.put(resourceid,tablId);
					}
				}
				if(DBUtil.getGlobalConfigValueasBoolean("am.webclient.querymonitor.debug.enabled")){
					AMLog.debug("Debug :: QueryUtil.insertQryAttributes :: NewTable is true for resourceid = "+resourceid+ " :tablId to be deleted = "+tablId+" :: oldQueriesSet = "+oldSet+" :: newQueriesSet = "+newSet);
					AMLog.logOracleMonitorDebug("Debug :: QueryUtil.insertQryAttributes :: NewTable is true for resourceid = "+resourceid+ " :tablId to be deleted = "+tablId+" :: oldQueriesSet = "+oldSet+" :: newQueriesSet = "+newSet);
				}
                oldSet.removeAll(newSet);
			}
			else {
				// Otherwise each old query that is gone or changed is examined. A select becomes a
				// candidate in oldquerymap under its lowercased table name, with its id and name
				// kept in queryVsDetails; any other query that has a table gets that table
				// scheduled for deletion. Queries without a stored table are left alone.
				for(String str:oldSet){
					ArrayList<String> detailsList = (ArrayList<String>)tableDetailsMap.get(str);
					if(detailsList!=null) {
						tablId = detailsList.get(1);
						String slt = str.substring(0, str.indexOf(" "));
						if (slt.trim().equalsIgnoreCase("select")) {
							String old_query = str;
							String oldTname = gettableName(old_query, con, dbType);
							oldquerymap.put(oldTname.toLowerCase(), old_query);
							addElement(queryVsDetails, old_query, tablId, oldTname);
							continue;
						}
						deleteAttributes.put(resourceid, tablId);
					}
				}
				// New selects are grouped by lowercased table name. A name already used by another
				// new query, or by a kept unchanged query, goes into dupTableNames and is never
				// paired with an old table.
				for(String str:newSet){
					String slt = str.substring(0,str.indexOf(" "));
					if(slt.trim().equalsIgnoreCase("select")){
					String new_query=str;
					String newTname= gettableName(new_query,con,dbType);
					if(newquerymap.containsKey(newTname.toLowerCase()) || tempQueriesMap.containsKey(newTname))
					{
						dupTableNames.add(newTname.toLowerCase());
					}
					newquerymap.put(newTname.toLowerCase(),new_query);
					}

				}

				// A new select whose table name matches a remaining old select is paired with it
				// in toBeModified, new text to old, and the old query leaves oldquerymap so its
				// table is reused instead of deleted. Changing "select a from t" to "select a, b
				// from t" keeps table t and only adds column b. Oracle names containing "select"
				// are never paired.
				for(Object tableName : newquerymap.keySet()){
					if(oldquerymap.containsKey(tableName) && !dupTableNames.contains(tableName)){
						if("Oracle".equals(dbType) && tableName.toString().contains("select")){
							continue;
						}
						String old_query = String.join("",(Collection<String>) oldquerymap.get(tableName));
						String newQuery= String.join("",(Collection<String>) newquerymap.get(tableName));
						toBeModified.put(newQuery,old_query);
						oldquerymap.remove(tableName,old_query);
						continue;
					}
				}
			}
			// Execution-time rows are deleted only for queries still in oldSet, that is, those no
			// longer submitted.
			deleteQueryExeTimeMOs(oldSet,resourceid,baseid);
			Constants.getTypeId("QueryMonitor");
			ArrayList old_queries=new ArrayList();
			// Each new query is checked and stored in turn. Blank lines and a repeat of the
			// previous text are skipped.
			for(String qry:newSet){
				qry = qry.trim();
				if((qry.trim()).equals(""))
					continue;
				if((qry.trim()).equals(pre_qry.trim()))
					continue;
				if(qry.charAt(0) ==' '){
					qry = qry.substring(1);
				}
				String old_query= null;
				String slt = qry.substring(0,qry.indexOf(" "));
				// A paired query hands its old text on, so insertTableAttributes reuses the
				// existing table id and name. With change true no pairing exists.
				if(!change){
					if(slt.trim().equalsIgnoreCase("select") &&(toBeModified.containsKey(qry))){
						old_query=toBeModified.get(qry);
					}
				}
				// Queries whose first word is CREATE, UPDATE, ALTER, DELETE, DROP or TRUNCATE
				// never get a table. The message differs depending on whether stored procedures
				// are enabled.
				if (restrictedQueries().contains(slt.trim().toUpperCase())){
					if("true".equalsIgnoreCase(DBUtil.getServerConfigValue("am.scriptmonitor.storedprocedures.enable"))){
						error = FormatUtil.getString("am.quermonitor.restrictedquery.text");
					}else{
					    error = FormatUtil.getString("am.quermonitor.restrictedquery.text")+FormatUtil.getString("am.quermonitor.selecterror.text");
					}
				}
				else if(dbType.equalsIgnoreCase("Mysql")){
					// For "Mysql", a first word of select or show is accepted, and any first word
					// when stored procedures are enabled. Other types accept only select under the
					// same rule. A table is built only when Show Query Output is "yes".
					if(!slt.trim().equalsIgnoreCase("select") && !slt.trim().equalsIgnoreCase("show") && !"true".equalsIgnoreCase(DBUtil.getServerConfigValue("am.scriptmonitor.storedprocedures.enable")))
						error = FormatUtil.getString("am.quermonitor.selecterror.text");
					else {
						if(results.equals("yes")){
							HashMap existingTable = new HashMap();
							if(change == false && old_query!=null) {
                                if(DBUtil.getGlobalConfigValueasBoolean("am.webclient.querymonitor.debug.enabled")){
                                    AMLog.debug("Debug :: QueryUtil.insertQryAttributes : mysql :: For resourceid = "+resourceid+ " :: old_query = "+old_query+" :: Fetching existing table details for the query");
                                    AMLog.logOracleMonitorDebug("Debug :: QueryUtil.insertQryAttributes : mysql :: For resourceid = "+resourceid+ " :: old_query = "+old_query+" :: Fetching existing table details for the query");
                                }
                                // queryVsDetails lists are [tableid, tablename], as addElement
                                // built them.
                                List<String> values = queryVsDetails.get(old_query);
                                existingTable.put("tablId",values.get(0));
                                existingTable.put("tablename",values.get(1));
							}
							error = insertTableAttributes(qry,dbType,con,baseid,resourceid,details,false,"",existingTable);
						}
					}
				}
				else {
					if(!slt.trim().equalsIgnoreCase("select") && !"true".equalsIgnoreCase(DBUtil.getServerConfigValue("am.scriptmonitor.storedprocedures.enable"))){
						error = FormatUtil.getString("am.querymonitor.selecterror.text");
					}
					else{
						if(results.equals("yes")){
							HashMap existingTable = new HashMap();
							if(change == false && old_query!=null) {
                                if(DBUtil.getGlobalConfigValueasBoolean("am.webclient.querymonitor.debug.enabled")){
                                    AMLog.debug("Debug :: QueryUtil.insertQryAttributes :: For resourceid = "+resourceid+ " :: old_query = "+old_query+" :: Fetching existing table details for the query");
                                    AMLog.logOracleMonitorDebug("Debug :: QueryUtil.insertQryAttributes :: For resourceid = "+resourceid+ " :: old_query = "+old_query+" :: Fetching existing table details for the query");
                                }
                                List<String> values = queryVsDetails.get(old_query);
                                existingTable.put("tablId",values.get(0));
                                existingTable.put("tablename",values.get(1));
							}
							error = insertTableAttributes(qry,dbType,con,baseid,resourceid,details,false,"",existingTable);
						}
					}
				}
				pre_qry = qry;
			}
			// Old selects left in oldquerymap found no new partner, so their tables are scheduled
			// for deletion, including every query under a shared name. Example: a removed stored
			// select from u with no new query reading u has u's table deleted.
			if(change == false) {
                for (Object tname:oldquerymap.keySet()) {
                    Collection<String> values = (Collection<String>) oldquerymap.get(tname);
                    if (values.size() > 1) {
                        for (String value : values) {
                            List<String> list = queryVsDetails.get(value);
                            deleteAttributes.put(resourceid,list.get(0));
                        }
                    }
                    else{
                        String old_query = String.join("",(Collection<String>) oldquerymap.get(tname));
                        List<String> list = queryVsDetails.get(old_query);
                        deleteAttributes.put(resourceid,list.get(0));
                    }
                }
                if(DBUtil.getGlobalConfigValueasBoolean("am.webclient.querymonitor.debug.enabled")){
                    AMLog.debug("Debug :: QueryUtil.insertQryAttributes :: resourceid : "+resourceid+" ==> tableidsToBeDeleted : "+deleteAttributes);
                    AMLog.logOracleMonitorDebug("Debug :: QueryUtil.insertQryAttributes :: resourceid : "+resourceid+" ==> tableidsToBeDeleted : "+deleteAttributes);
                }
            }
			// Every scheduled table id is deleted through
			// ScheduleScriptDataCollection.deleteTable. The one-value and many-value paths do the
			// same thing for each id.
			for(Integer key :deleteAttributes.keySet()){
				Collection<String> values = deleteAttributes.get(key);
				AMLog.debug("QueryUtil :: insertQryAttributes :: resourceid : "+resourceid+" ==> tableidsToBeDeleted : "+values);
				if(values.size() >1){
					for(String value:values) {
                        ScheduleScriptDataCollection.deleteTable(Integer.valueOf(resourceid), value, "QueryMonitor", String.valueOf(baseid), true);
                    }
				}
				else{
					String tabId = values.iterator().next();
					ScheduleScriptDataCollection.deleteTable(Integer.valueOf(resourceid), tabId, "QueryMonitor", String.valueOf(baseid), true);
				}
			}
			deleteAttributes.clear();
		}
		catch(Exception ex){
			ex.printStackTrace();
			return false;
		}
		finally
		{
			// In add mode the connection is closed here; in edit mode the caller keeps it open.
			if(con!=null && !isEdit)
			{
				try{con.close();}catch(Exception ex){ex.printStackTrace();}
			}
		}
		return true;
	}

	/**
	 * Looks up the ROWIDs of this resource's execution-time rows for the given query texts and
	 * deletes them with one deleteScriptRow call, as a comma-separated list such as "31,32". An
	 * empty set does nothing.
	 */
	public static void deleteQueryExeTimeMOs(Set<String> oldQueriesSet, int resourceid, int baseid) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		int ind = 0;
		String rowIds = "";
		try {
			if(!oldQueriesSet.isEmpty()) {
				ps = AMConnectionPool.getPreparedStatement("SELECT ROWID FROM AM_QUERY_EXETIME_MAPPER WHERE RESOURCEID =" + resourceid + " AND QUERY " + DBQueryUtil.getInPreparedStmt(oldQueriesSet.size()));
				// Parameters are bound in the set's iteration order, one per query. toArray is
				// taken again on each pass but yields the same order while the set is unchanged.
				for (int j = 0; j < oldQueriesSet.size(); j++) {
					ind++;
					ps.setString(ind, oldQueriesSet.toArray()[j].toString());
				}
				rs = AMConnectionPool.executeQuery(ps);
				while (rs.next()) {
					if (rowIds.length() > 0) {
						rowIds += ",";
					}
					rowIds += rs.getString("ROWID");
				}
				ScheduleScriptDataCollection.deleteScriptRow(rowIds, true, String.valueOf(baseid),"QueryMonitor", "");
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
	}

	/**
	 * Stores [tablId, oldTname] under the query text, replacing any earlier entry for the same
	 * text.
	 */
	public static void addElement(Map<String,List<String>> queryVsDetails,String str, String tablId,String oldTname){
		List<String> values = new ArrayList();
		values.add(tablId);
		values.add(oldTname);
		queryVsDetails.put(str,values);
	}

	/**
	 * Returns a map from each stored query text of the monitor to [tablename, tableid], joining
	 * AM_SCRIPT_TABLES with AM_QUERY_EXETIME_MAPPER. Two rows with the same text keep the later
	 * one. The inner map is stored under resourceid and read back, so if the query throws before
	 * that put, null is returned.
	 */
	public static HashMap getExistingQueryIdAndTableName( int resourceid){
		String qry = "select tablename,AM_SCRIPT_TABLES.tableid,query from AM_SCRIPT_TABLES,AM_QUERY_EXETIME_MAPPER where AM_SCRIPT_TABLES.TABLEID=AM_QUERY_EXETIME_MAPPER.TABLEID and SCRIPTID="+resourceid ;
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		ArrayList details = null;
		HashMap tableDetailsMap = new HashMap();
		HashMap tableDetails = new HashMap();
		try {
			rs=AMConnectionPool.executeQueryStmt(qry);
			while(rs.next()){
				details = new ArrayList();
				details.add(rs.getString("tablename"));
				details.add(rs.getString("tableid"));
				tableDetails.put(rs.getString("query"),details);
			}
			tableDetailsMap.put(resourceid,tableDetails);
		}
		catch (Exception ex){
			ex.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return (HashMap)tableDetailsMap.get(resourceid);
	}

	/**
	 * Compares the columns of a changed query with the attributes already stored for its table.
	 * Stored type 0 attributes are matched against the numeric columns, and any type other than 0,
	 * 1 or 2 against the string columns, both case-insensitively. Types 1 and 2 are set aside by
	 * exact name for insertNewlyAddedAttributes. Example: stored NAME (string) and COUNT (numeric)
	 * with new columns name and total leave the string list empty and the numeric list [total],
	 * and COUNT is deleted.
	 */
	public static ArrayList checkAttributes( HashMap existingDetails,HashMap existingTableDetails,int resourceid,ArrayList newAttributes){
		PreparedStatement ps = null;
		ResultSet rs = null;
		HashMap<String, Integer> stringHashMap = new HashMap<>();
		HashMap<String, Integer> integerHashMap = new HashMap<>();
		HashMap<String, Integer> healthAvailHashMap = new HashMap<>();
		ArrayList newlyArrivedAttributes = null;
		ArrayList attributesToBeDeleted = null;  //attributeids which are to be deleted
		HashMap<String,Integer>existingStrAtt = new HashMap<>();
		HashMap<String,Integer>existingIntAtt = new HashMap<>();
		boolean pkeyUpdate = false;
		int tablId = Integer.parseInt(existingDetails.get("tablId").toString());
		try{
			//Deriving existing attributes for a query
			String query1="SELECT ATTRIBUTE,ATTRIBUTEID,TYPE FROM AM_ATTRIBUTES WHERE ATTRIBUTEID IN(SELECT ATTRIBUTEID FROM AM_TABLE_ATTRIBUTES WHERE TABLEID = ?)";
			ps = AMConnectionPool.getPreparedStatement(query1);
			ps.setInt(1,tablId);
			// tablId comes from existingDetails under "tablId" and must parse as an int.
			rs=AMConnectionPool.executeQuery(ps);
			while(rs.next()){
				int type = rs.getInt("TYPE");
				String attribute = rs.getString("ATTRIBUTE");
				int attributeId = rs.getInt("ATTRIBUTEID");
				if(type == 0)
					integerHashMap.put(attribute.toUpperCase(),attributeId);
				else if(type ==1 || type ==2)
					healthAvailHashMap.put(attribute,attributeId);
				else
					stringHashMap.put(attribute.toUpperCase(),attributeId);
			}
			attributesToBeDeleted = new ArrayList();
			newlyArrivedAttributes = new ArrayList();
			updateAttributes((ArrayList)newAttributes.get(0),stringHashMap,existingStrAtt, newlyArrivedAttributes, newAttributes, attributesToBeDeleted,0);
			updateAttributes((ArrayList)newAttributes.get(1),integerHashMap,existingIntAtt,newlyArrivedAttributes, newAttributes, attributesToBeDeleted,1);

			// If a deleted attribute is a column listed in PRIMARY_COLUMN, which is '#'-separated
			// as groupAttributesBasedOnDatatype builds it, pkeyUpdate is set so
			// insertNewlyAddedAttributes clears that column. With PRIMARY_COLUMN "id#code" and
			// code deleted, the flag becomes 1.
			if(!attributesToBeDeleted.isEmpty()) {
				final String query = "SELECT PRIMARY_COLUMN FROM AM_SCRIPT_TABLES WHERE TABLEID = "+tablId;
				final String pkColumn = DBUtil.getSingleDataFromDB(query);
				ArrayList attrNames = new ArrayList();
				String[] idArray = new String[attributesToBeDeleted.size()];
				Iterator iterator = attributesToBeDeleted.iterator();
				while (iterator.hasNext()) {
					Object attributeid = iterator.next();
					idArray[attributesToBeDeleted.indexOf(attributeid)] = attributeid.toString().toString();
				}
				// The ids to delete are turned into names under the row type
				// QueryMonitor_<tablename>_ROW so they can be compared with the key columns.
				attrNames = DBUtil.getAttNamesForAttids(("QueryMonitor_" + existingDetails.get("tablename").toString() + "_ROW"), idArray, false);
				if (pkColumn != null && !pkColumn.isEmpty()) {
					String[] pkColumns = pkColumn.split("#");
					for(String pk : pkColumns){
						if (attrNames.contains(pk)){
							pkeyUpdate=true;
							break;
						}
					}
				}
			}
			// The flag travels inside the Availability/Health map, stored in existingTableDetails
			// under resourceid, which insertNewlyAddedAttributes reads next.
			healthAvailHashMap.put("pkeyUpdate",pkeyUpdate?1:0);
			existingTableDetails.put(resourceid,healthAvailHashMap);
			AMLog.debug("QueryUtil :: checkAttributes :: resourceid:"+resourceid+" ==> String : attributesToBeCreated : "+newAttributes.get(0));
			AMLog.debug("QueryUtil :: checkAttributes :: resourceid:"+resourceid+" ==> Numeric : attributesToBeCreated : "+newAttributes.get(1));
			Iterator iterator = attributesToBeDeleted.iterator();
			while (iterator.hasNext()){
				Object attributeid = iterator.next();
				ScheduleScriptDataCollection.deleteTableAttributes(attributeid.toString(),resourceid);
			}
			AMLog.debug("QueryUtil :: checkAttributes :: resourceid:"+resourceid+" ==> attributesToBeDeleted : "+attributesToBeDeleted);
		}

		catch (Exception e){
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}

		return newAttributes;
	}

	/**
	 * New column names found in oldQryAttributesMap, compared in upper case, go into
	 * attributesToBeRetained, and the rest are new. The parameter attributesToBeCreated is
	 * replaced by a fresh list at once, so the result reaches the caller only through
	 * newAttributes.set(position, ...). Old ids never retained are appended to
	 * attributesToBeDeleted. Example: old {NAME:101, HOST:102} and new [name, port] put [port] at
	 * position, and 102 is deleted.
	 */
	public static void updateAttributes(ArrayList newQryAttributes, HashMap<String, Integer> oldQryAttributesMap,HashMap attributesToBeRetained, ArrayList attributesToBeCreated,ArrayList newAttributes, ArrayList attributesToBeDeleted,int position){
		attributesToBeCreated = new ArrayList();
		//attributes that already exist are retained, the others are to be created and replace the entry at position in newAttributes.
		for(Object attribute:newQryAttributes){
			String attributeToUpperCase = attribute.toString().toUpperCase();
			if(oldQryAttributesMap.containsKey(attributeToUpperCase)){
				int attributeid = oldQryAttributesMap.get(attributeToUpperCase);
				attributesToBeRetained.put(attributeToUpperCase,attributeid);
			}
			else {
				attributesToBeCreated.add(attribute.toString());
			}
		}
		if (attributesToBeCreated.isEmpty()){
			newAttributes.set(position,new ArrayList());
		}
		else{
			newAttributes.set(position,attributesToBeCreated);
		}
		//old attributes that are not retained are added to attributesToBeDeleted.
		for(String key: oldQryAttributesMap.keySet()){
			if(!attributesToBeRetained.containsKey(key)){
				attributesToBeDeleted.add(oldQryAttributesMap.get(key));
			}
		}
	}

    /**
     * Runs the query on the monitored database to read its result metadata. Returns a Hashtable
     * with tablename, attributes and arc from groupAttributesBasedOnDatatype, or only "error" when
     * the statement fails. A query with no space fails in substring, and the table comes back
     * empty.
     */
    public static Hashtable getAttributes(String qry,Connection con,String dbType)
	  {

		  ArrayList att_str=new ArrayList();
		  ArrayList att_num=new ArrayList();
		  ArrayList att_primary=new ArrayList();
		  ArrayList attributes=new ArrayList();
		  Hashtable details=new Hashtable();
		  ArrayList t_num_arc_list=new ArrayList();
		  AMConnectionPool.getInstance();
		  String tableName="";
		  String error="";
		  ResultSet rs=null;
		  Statement stmt=null;
		  CallableStatement cStmt = null;
		  try
		  {
			  // Refreshes the shared timeout, which gettableName also reads.
			  timeout = AMAutomaticPortChanger.getQueryTimeout();
			  if(qry != null){
				  try{
					  String slt = qry.substring(0, qry.indexOf(" "));
					  boolean executeStatement = true;
					  // With stored procedures enabled, anything other than select or show is
					  // tried first as a callable statement. If that throws, the plain statement
					  // path below is used.
					  if (!slt.trim().equalsIgnoreCase("select") && !slt.trim().equalsIgnoreCase("show") && "true".equalsIgnoreCase(DBUtil.getServerConfigValue("am.scriptmonitor.storedprocedures.enable"))) {
						
						  try {
							cStmt = con.prepareCall(qry);
							rs = cStmt.executeQuery();
							rs.getMetaData();
							executeStatement = false;
						} catch (Exception e) {
							e.printStackTrace();
						}
					  }
					  // The statement type differs by database: SAPHANA gets a default statement,
					  // DB2 and Sybase a scroll-insensitive one, all others a scroll-sensitive
					  // one. Postgres gets no query timeout.
					  if(executeStatement || rs == null){
						  if(dbType.equalsIgnoreCase("SAPHANA"))
						  {
							  stmt=con.createStatement();
						  }
						  else if (dbType.equalsIgnoreCase("DB2") || dbType.equalsIgnoreCase("Sybase")) {
							stmt=con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
						  } else {
							  stmt = con.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
						  }
						  if(!dbType.equals("Postgres")){
							  stmt.setQueryTimeout(timeout);
						  }
						try{
							rs = stmt.executeQuery(qry);
						}catch(Exception ex){
							ex.printStackTrace();
							error=ex.getMessage();
							details.put("error",error);
							return details;
						}
          				
					  }
					  ResultSetMetaData metaData = rs.getMetaData();

					  String temp = "" ;
					  // Table names from the metadata are joined with '|' whenever a column's
					  // table differs from the one before it. Columns from t1, t1, t2 give
					  // "t1|t2", while t1, t2, t1 give "t1|t2|t1". Postgres columns with a blank
					  // table name use getBaseTableName instead.
					  for(int k=1;k<=metaData.getColumnCount();k++)
					  {
						  String mdTableName=metaData.getTableName(k);
						  if(dbType.equals("Postgres") && mdTableName.trim().equals("")){
							  PGResultSetMetaData meta = (PGResultSetMetaData)rs.getMetaData();
							  mdTableName = meta.getBaseTableName(k);
						  }

						  if(!tableName.trim().equals(""))
						  {
							  if (!mdTableName.equals("") && !temp.trim().equals(mdTableName.trim()))
							  {
								  tableName = tableName + "|" + mdTableName;
								  temp = mdTableName;
							  }
						  }
						  else
						  {
							  tableName = mdTableName;
							  temp = mdTableName;
						  }
					  }

					  // If the metadata names no table, the word after "from" is used, commas
					  // become '|', and quotes or angle brackets give "CT". For example "select *
					  // from a,b where x=1" gives "a|b".
					  if(tableName.trim().equals(""))
					  {
						  tableName=qry.substring(qry.toLowerCase().indexOf("from")+5);
						  if(tableName.indexOf(" ")!=-1)
						  {
							  tableName=tableName.substring(0,tableName.indexOf(" "));
						  }
						  StringTokenizer st = new StringTokenizer(tableName, ",");
						  String tname = "";
						  while (st.hasMoreTokens()) {
							if (tname.trim().equals("")) {
								tname = st.nextToken();
							} else {
								tname += "|" + st.nextToken();
							}
						  }

						  tableName=tname;

						  if(tableName.indexOf("'")!=-1||tableName.indexOf("<")!=-1||tableName.indexOf(">")!=-1||tableName.indexOf("\"")!=-1)
						  {
							  tableName="CT";
						  }
					  }

					  String primary="";
					  String schema="";
					  String catalog="";
					  DatabaseMetaData dbmetaData=con.getMetaData();
					  ResultSet rsm=null;
					  try
					  {
						  // Scope of the primary-key lookup: DB2 uses the first schema from
						  // getSchemas as both schema and catalog, Sybase takes both from the
						  // result's first column, MsSQL passes null for both, and other types
						  // pass empty strings.
						  if(dbType.equals("DB2"))
						  {
							  ResultSet rsSchema=dbmetaData.getSchemas();
							  if(rsSchema.next())
							  {
								  schema=rsSchema.getString(1);
								  catalog=rsSchema.getString(1);
							  }
							  rsSchema.close();
						  }
						  if(dbType.equalsIgnoreCase("SYBASE"))
						  {
							  schema = metaData.getSchemaName(1);
							  catalog = metaData.getCatalogName(1);

						  }
						  if(dbType.equalsIgnoreCase("MSSQL"))
						  {
							  schema = null;
							  catalog = null;

						  }

					  }
					  catch (Exception ex)
					  {
						  ex.printStackTrace();
					  }
					  finally
					  {
						  if (rsm != null)
						  {
							  rsm.close();
						  }
					  }
					  // Key column names are lowercased to match the lowercased column names that
					  // groupAttributesBasedOnDatatype compares.
					  List primaryKey = new ArrayList();
					  if("|".indexOf(tableName)==-1)
					  {
						  try{
							  rsm=dbmetaData.getPrimaryKeys(catalog,schema,tableName.trim());
							  while(rsm.next())
							  {
								  primaryKey.add(rsm.getString("COLUMN_NAME").toLowerCase());
							  }
						  }
						  catch(Exception e){
							  e.printStackTrace();
						  }
					  }

					  groupAttributesBasedOnDatatype(metaData,primaryKey,primary,att_str,att_num,att_primary,attributes,t_num_arc_list,tableName,details);
				  }
				  catch(Exception ex){
					  ex.printStackTrace();
				  }
			  }
		  }
		  catch(Exception ex){
			  ex.printStackTrace();
		  }
		  finally{
			  try{
				  if(rs!=null){
					  rs.close();
				  }
				  if(cStmt!=null){
					  cStmt.close();
				  }
				  if(stmt!=null)
				  {
					  stmt.close();
				  }
			  }
			  catch(Exception ex){
				  ex.printStackTrace();
			  }
		  }
		  return details;
	  }

  /**
   * Splits the result columns into string and numeric attribute names and also adds numeric ones
   * to the archive list. It builds a '#'-joined key string, such as "id#code", from the columns
   * found in primaryKey. attributes ends up as [strings, numerics, [primary]] and goes into
   * attributeDetails with tablename and arc.
   */
  public static void groupAttributesBasedOnDatatype(ResultSetMetaData metaData,List primaryKey,String primary,ArrayList stringAttributes,ArrayList numericAttributes,ArrayList primaryAttributes,ArrayList attributes,ArrayList numericArchiveAttributes,String tableName,Hashtable attributeDetails){
	  try{
		  int i=1;
		  for(i=1;i<=metaData.getColumnCount();i++)
		  {
			  String colType=metaData.getColumnTypeName(i);
			  // An "unknown" column type is classified by its label. A label that parses as an int
			  // keeps the type unknown and so counts as numeric, and any other label is treated as
			  // char. Label "5" is numeric; label "total" is a string.
			  if(colType.equals("unknown"))
			  {
				  try
				  {
					  int isNumber=Integer.parseInt(metaData.getColumnLabel(i));
					  AMLog.debug("isNumber : "+isNumber);
				  }
				  catch(Exception e)
				  {
					  colType="char";
				  }
			  }

			  if(primaryKey.contains(metaData.getColumnName(i).toLowerCase()))
			  {
				  if(!"".equals(primary.trim()))
				  {
					  primary=primary+"#"+metaData.getColumnName(i);
				  }
				  else
				  {
					  primary=metaData.getColumnName(i);
				  }
			  }

			  // String-like column types; every other type is treated as numeric
			  if(colType.equalsIgnoreCase("name")
					  ||colType.equalsIgnoreCase("SECONDDATE")
					  ||colType.equalsIgnoreCase("ALPHANUM")
					  ||colType.equalsIgnoreCase("CHAR ASCII")
					  ||colType.equalsIgnoreCase("CHAR UNICODE")
					  ||colType.equalsIgnoreCase("bool")
					  ||colType.equalsIgnoreCase("char")||colType.equalsIgnoreCase("varchar")||colType.equalsIgnoreCase("VARCHAR2")
					  ||colType.equalsIgnoreCase("text")||colType.equalsIgnoreCase("Blob")
					  ||colType.equalsIgnoreCase("Date")||colType.equalsIgnoreCase("Time")
					  ||colType.equalsIgnoreCase("enum")||colType.equalsIgnoreCase("set")||colType.equalsIgnoreCase("bit")
					  ||colType.equalsIgnoreCase("binary")||colType.equalsIgnoreCase("image")||colType.equalsIgnoreCase("raw")
					  ||colType.equalsIgnoreCase("rowid")||colType.equalsIgnoreCase("bfile")||colType.equalsIgnoreCase("clob")
					  ||colType.equalsIgnoreCase("nchar")||colType.equalsIgnoreCase("nvarchar")||colType.equalsIgnoreCase("ntext")
					  ||colType.equalsIgnoreCase("varbinary")||colType.equalsIgnoreCase("datetime")||colType.equalsIgnoreCase("smalldatetime")
					  ||colType.equalsIgnoreCase("timestamp")||colType.equalsIgnoreCase("sql_variant")||colType.equalsIgnoreCase("sysname")||colType.equalsIgnoreCase("xml")
					  ||colType.equalsIgnoreCase("LONG RAW")||colType.equalsIgnoreCase("MLSLABEL")||colType.toLowerCase().indexOf("tinyblob")!=-1
					  ||colType.toLowerCase().indexOf("timestamp")!=-1||colType.toLowerCase().indexOf("time")!=-1|| colType.equalsIgnoreCase("NVARCHAR2"))
				  {
					  // Types containing "time" or "tinyblob" also count as strings, so
					  // "datetime2" or "timestamptz" land here. Every unlisted type, such as
					  // "int4" or "numeric", is numeric.
					  stringAttributes.add(metaData.getColumnName(i));
				  }
				  else
				  {
					  numericAttributes.add(metaData.getColumnName(i));
					  numericArchiveAttributes.add(metaData.getColumnName(i));
				  }
			  }
			  // primary is local, so the combined key string is added as one element, which is ""
			  // when no key column matched.
			  primaryAttributes.add(primary);
			  if (primaryAttributes.size() == 0) {
				  primaryAttributes.add(" ");
			  }
			  attributes.add(stringAttributes);
			  attributes.add(numericAttributes);
			  attributes.add(primaryAttributes);
			  attributeDetails.put("tablename",tableName);
			  attributeDetails.put("attributes",attributes);
			  attributeDetails.put("arc",numericArchiveAttributes);
	  }
	  catch(Exception e){
		  e.printStackTrace();
	  }
  }

  /**
   * Shortcut with no fixed table name and no existing table, so the table is handled as new.
   */
  public static String insertTableAttributes(String qry,String dbType,Connection con,int baseid,int resourceid,Hashtable att_details,boolean toCheck)
  {
	  return insertTableAttributes(qry, dbType, con, baseid, resourceid,att_details, toCheck, "", new HashMap());
  }

  /**
   * Shortcut that fixes the table name but still handles the table as new.
   */
  public static String insertTableAttributes(String qry,String dbType,Connection con,int baseid,int resourceid,Hashtable att_details,boolean toCheck,String tableName)
  {
	  return insertTableAttributes(qry, dbType, con, baseid, resourceid,att_details, toCheck, tableName, new HashMap());
  }

  /**
   * Creates or updates the table and attributes for one query, plus its execution-time mapping.
   * Attributes come from att_details or getAttributes, and a stored error is returned as is. With
   * an empty existingDetails the table is new and gets a name unique within the script; otherwise
   * checkAttributes trims the lists and insertNewlyAddedAttributes updates the table "tablId".
   * toCheck true skips the unique name and the mapper row.
   */
  public static String insertTableAttributes(String qry,String dbType,Connection con,int baseid,int resourceid,Hashtable att_details,boolean toCheck,String tableName, HashMap existingDetails)
  {
    AMConnectionPool.getInstance();
	int healthid=5001;
	String toappend="_"+resourceid;
	String delimiter="|";
	Properties att_name_id_mapper1=new Properties();
	// The default is a single space, so callers trim the result before treating it as an error; a
	// successful call returns " " unchanged.
	String error=" ";
	ArrayList attributes=new ArrayList();
	ArrayList t_num_arc_list=new ArrayList();
	int oldTableId = -1;
	boolean change=false;
	HashMap existingTableDetails=new HashMap();
	try{
		if(att_details==null)
		{
			att_details=getAttributes(qry,con,dbType);
		}
		if(att_details.get("error")!=null && !((String)att_details.get("error")).trim().equals(""))
		{
			error=(String)att_details.get("error");
			return error;
		}
		if(tableName.trim().equals("")){
			tableName=(String)att_details.get("tablename");
		}
		attributes=(ArrayList)att_details.get("attributes");
		t_num_arc_list=(ArrayList)att_details.get("arc");
		System.out.println("the tableName:"+tableName);
		System.out.println("the baseid:"+baseid);
	}
	catch(Exception ex){
		ex.printStackTrace();
	}

    if(!existingDetails.isEmpty()){
       // checkAttributes deletes dropped attributes at once, returns the lists reduced to the
       // columns still to be created, and fills existingTableDetails for
       // insertNewlyAddedAttributes.
       attributes=checkAttributes(existingDetails,existingTableDetails,resourceid,attributes);
    }

      if(existingDetails.isEmpty()){

				// A new table name is made unique within the script. Names starting with tableName
				// are loaded, and if the exact name is taken, the number of those names is the
				// first suffix tried, raised until unused. With t and t1 present, 2 gives "t2";
				// with t, t1 and tx, 3 gives "t3". If t itself is free, the second query finds no
				// row and the name stays t.
				if(!toCheck)
				{
					HashSet tableNames=new HashSet();
					ResultSet rsTname=null;
					ResultSet rstns=null;
					PreparedStatement ps=null;
					PreparedStatement pstmt = null;

					try{
						String sql="select TABLENAME from AM_SCRIPT_TABLES where SCRIPTID=? and TABLENAME like ?";
						ps=AMConnectionPool.getPreparedStatement(sql);
						ps.setInt(1, resourceid);
						ps.setString(2, tableName+"%");
						rstns=AMConnectionPool.executeQuery(ps);
						while(rstns.next())
						{
							tableNames.add(rstns.getString("TABLENAME"));
						}
						if(tableNames.contains(tableName))
						{
							Vector<String> tableNamesList = new Vector();
							Iterator it = tableNames.iterator();
							while(it.hasNext()) {
								tableNamesList.add(it.next().toString());
					        }
							int ind = 1;
							pstmt = AMConnectionPool.getConnection().prepareStatement("select TABLEID from AM_SCRIPT_TABLES where SCRIPTID=? AND TABLENAME"+DBQueryUtil.getInPreparedStmt(tableNamesList.size()),ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
							pstmt.setInt(ind,  resourceid);
							ind = 2;
							for(int i=0;i<tableNamesList.size();i++) {
								pstmt.setString(ind++, tableNamesList.get(i));
							}
						}
						else {
							pstmt = AMConnectionPool.getConnection().prepareStatement("select TABLEID from AM_SCRIPT_TABLES where SCRIPTID=? and TABLENAME=?",ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
							pstmt.setInt(1,  resourceid);
							pstmt.setString(2,  tableName);
						}
						rsTname = AMConnectionPool.executeQuery(pstmt);
						int count=0;
						// last() needs the scrollable cursor requested when the statement was
						// prepared; getRow then gives the row count.
						if(rsTname.last())

						{
							// append the first numeric suffix not already taken by this script's tables
							count=rsTname.getRow();
							while(tableNames.contains(tableName+count))
							{
								count++;
							}
							tableName=tableName+count;
						}
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
					finally {
						AMConnectionPool.closeResultSetandPrepStmt(rstns, ps);
						AMConnectionPool.closeResultSetandPrepStmt(rsTname, pstmt);
					}
				}
									if(DBUtil.getGlobalConfigValueasBoolean("am.webclient.querymonitor.debug.enabled")){
										AMLog.debug("Debug :: QueryUtil.insertTableAttributes :: For resourceid = " + resourceid + " :: Inserting attributes for the query with table name : "+tableName+ "attributes : "+attributes);
										AMLog.logOracleMonitorDebug("Debug :: QueryUtil.insertTableAttributes :: For resourceid = " + resourceid + " :: Inserting attributes for the query with table name : "+tableName+ "attributes : "+attributes);
									}
				                    // NewMonitorUtil.insertQMTableAttributes receives the
				                    // attribute lists, the name, '|' as delimiter, 5001,
				                    // "_"+resourceid and AM_<resourceid>_MinMaxAvgData as the
				                    // archive table. No availability or health ids are passed for
				                    // a new table.
				                    NewMonitorUtil.insertQMTableAttributes(attributes,tableName,resourceid,delimiter,healthid,toappend,att_name_id_mapper1,null,null,"QueryMonitor","AM_"+resourceid+"_MinMaxAvgData");
		}else{
		    change=true;
                    oldTableId=Integer.parseInt(existingDetails.get("tablId").toString());
			            if(DBUtil.getGlobalConfigValueasBoolean("am.webclient.querymonitor.debug.enabled")){
			            	AMLog.debug("Debug :: QueryUtil.insertTableAttributes :: For resourceid = " + resourceid + " :: Updating attributes for the query with table name : "+tableName+ "attributes : "+attributes);
			            	AMLog.logOracleMonitorDebug("Debug :: QueryUtil.insertTableAttributes :: For resourceid = " + resourceid + " :: Updating attributes for the query with table name : "+tableName+ "attributes : "+attributes);
			            }
                    // insertNewlyAddedAttributes replaces tableName with the stored name from
                    // existingDetails.
                    insertNewlyAddedAttributes(tableName,oldTableId,resourceid,delimiter,healthid,toappend,existingDetails,existingTableDetails,att_name_id_mapper1,attributes);
       }
	  PreparedStatement ps=null;
	  try{
			 if(!toCheck)
			 {
				 ArrayList tables=new ArrayList();
				 int tableid=-1;
				 PreparedStatement pstmt = null;
				 ResultSet rstables=null;
				 // A new table's id is looked up by its final name, while an existing table keeps
				 // oldTableId. If the lookup fails, tableid stays -1.
				 if(existingDetails.isEmpty()){
					 try{
					 	pstmt = AMConnectionPool.getPreparedStatement("SELECT TABLEID FROM AM_SCRIPT_TABLES WHERE SCRIPTID=? and TABLENAME=?");
					 	pstmt.setInt(1, resourceid);
					 	pstmt.setString(2, tableName.trim());
						rstables=AMConnectionPool.executeQuery(pstmt);
						if(rstables.next())
						{
							tableid=rstables.getInt("TABLEID");
						}
					 }
					 catch(Exception ex){
						 ex.printStackTrace();
					 }
					 finally{
						 AMConnectionPool.closeResultSetandPrepStmt(rstables, pstmt);
					 }
				 }else{
					 tableid=oldTableId;
				 }
				 String QueryExeSql = "insert into AM_QUERY_EXETIME_MAPPER (ID,QUERY,RESOURCEID,ROWID,ERROR,TABLEID) values(?,?,?,?,?,?)";
				 ps= AMConnectionPool.getConnection().prepareStatement(QueryExeSql);
				 String tableidQry="select tableid from AM_QUERY_EXETIME_MAPPER where TABLEID="+tableid;
				 try
				 {
					 ResultSet rs=AMConnectionPool.executeQueryStmt(tableidQry);
					 // The execution-time row object is found or created before the mapper check,
					 // so it exists even when no mapper row is added.
					 int rowid=getRowResid(qry.trim(),"Execution Time",resourceid,5006,tableid);
					 
					try{
						 	// A mapper row is added only when none exists yet for this table id.
						 	// Older rows of this resource with the same row id are deleted first,
						 	// so the row id appears once. The new row gets the next ID from
						 	// DBQueryUtil.getIncrementedID and the error text, which is normally "
						 	// ".
						 	if(!rs.next())
						 	{
		
						         String delQry = "delete from AM_QUERY_EXETIME_MAPPER where RESOURCEID="+resourceid+  " and ROWID="+rowid;
								 try 
					 			{	
		  					 	    AMConnectionPool.executeUpdateStmt(delQry);
					 			}
					 				catch (Exception ex)
					 			{
		  						 ex.printStackTrace();
		  						}
					 			
				                 ps.setInt(1, DBQueryUtil.getIncrementedID("ID","AM_QUERY_EXETIME_MAPPER"));
								 ps.setString(2,qry.trim());
								 ps.setInt(3,resourceid);
								 ps.setInt(4,rowid);
								 ps.setString(5,error);
								 ps.setInt(6,tableid);
								 	try{
										ps.executeUpdate();
									}catch(Exception ex1){
									     ex1.printStackTrace();
									}
								}
						 	}finally{
						 		AMConnectionPool.closeStatement(rs);
						 	}
				 }catch(Exception ex){
					 ex.printStackTrace();
				 }
			 }
		}
	catch(Exception ex){
		ex.printStackTrace();
	}
	finally{
		try{
			if(ps!=null)
			{
				ps.close();
			}
			}catch(Exception ex){
			     ex.printStackTrace();
		 }
	}
	return error;
  }

	/**
	 * Must follow checkAttributes for the same resourceid, because it reads Availability, Health
	 * and pkeyUpdate from the map checkAttributes stored in existingTableDetails, and a missing
	 * entry throws. When pkeyUpdate is "1", the table's PRIMARY_COLUMN is set to '' before
	 * NewMonitorUtil.insertQMTableAttributes adds the new attributes to table oldTableId with
	 * those availability and health ids.
	 */
	public static void insertNewlyAddedAttributes(String tableName, int oldTableId, int resourceid, String delimiter, int healthid, String toappend, HashMap existingDetails, HashMap existingTableDetails, Properties att_name_id_mapper, ArrayList attributes1) {
		String tablAvail = null;
		String tablHealth = null;
		tableName = (String)existingDetails.get("tablename");
		HashMap availHealth = new HashMap();
		availHealth = (HashMap) existingTableDetails.get(resourceid);
		tablAvail = availHealth.get("Availability").toString();
		tablHealth = availHealth.get("Health").toString();
		String pkeyUpdate = availHealth.get("pkeyUpdate").toString();
		PreparedStatement ps = null;
		if(DBUtil.getGlobalConfigValueasBoolean("am.webclient.querymonitor.debug.enabled")) {
			AMLog.debug("Debug :: QueryUtil.insertNewlyAddedAttributes :: For resourceid = "+resourceid+" :: pkeyUpdate : "+pkeyUpdate);
			AMLog.logOracleMonitorDebug("Debug :: QueryUtil.insertNewlyAddedAttributes :: For resourceid = "+resourceid+" :: pkeyUpdate : "+pkeyUpdate);
		}
		try {
			if(pkeyUpdate.equals("1")) {
				if(DBUtil.getGlobalConfigValueasBoolean("am.webclient.querymonitor.debug.enabled")) {
					AMLog.debug("Debug :: QueryUtil.insertNewlyAddedAttributes :: For resourceid = "+resourceid+" :: Primary key column is updated, hence updating the same in the database.");
					AMLog.logOracleMonitorDebug("Debug :: QueryUtil.insertNewlyAddedAttributes :: For resourceid = "+resourceid+" :: Primary key column is updated, hence updating the same in the database.");
				}
				ps = AMConnectionPool.getPreparedStatement("UPDATE AM_SCRIPT_TABLES set PRIMARY_COLUMN = '' WHERE SCRIPTID=? and TABLEID=?");
				ps.setInt(1, resourceid);
				ps.setInt(2, oldTableId);
				ps.executeUpdate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		NewMonitorUtil.insertQMTableAttributes(attributes1, tableName, resourceid, delimiter, healthid, toappend, att_name_id_mapper, tablAvail, tablHealth, "QueryMonitor", "AM_" + resourceid + "_MinMaxAvgData", oldTableId);
	}

	/**
	 * Returns true only when the query starts with "select * from",
	 * after normalising whitespace so multi-space variants are also caught.
	 */
	public static boolean isSelectAllFromQuery(String qry) {
		if (qry == null) return false;
		// Example: "SELECT  *\n FROM t" normalises to "select * from t" and matches, while "select
		// *from t" and "select a from t" do not.
		String normalized = qry.trim().toLowerCase().replaceAll("\\s+", " ");
		return normalized.startsWith("select * from");
	}

	/**
	 * Returns true when the query begins with SHOW, EXEC, CALL or WITH.
	 */
	public static boolean startsWithKeyword(String qry) {
		if (qry == null) return false;
		// A plain prefix test after trimming and lowercasing: "  Exec proc" and "WITH x AS (...)"
		// match, and so does any word that merely starts with these letters, such as "showcase".
		String normalized = qry.trim().toLowerCase();
		return normalized.startsWith("show")
				|| normalized.startsWith("exec")
				|| normalized.startsWith("call")
				|| normalized.startsWith("with");
	}

    /**
     * Runs the query as a prepared statement only to read its result metadata, and derives the
     * table name the same way getAttributes does, using the timeout left by the last getAttributes
     * call. If the statement cannot run, rs stays null, the metadata call throws and "" is
     * returned. insertQryAttributes lowercases the result, so every such query shares the key "".
     */
    private static String gettableName(String qry, Connection con, String dbType){
        AMConnectionPool conpool = AMConnectionPool.getInstance();
        ResultSet rs = null;
        String tableName = "";
        String error = "";
        String temp="";
        PreparedStatement pstmt = null;
        String slt = qry.substring(0,qry.indexOf(" "));
        int executeStatement = 1;
        try{
            if(executeStatement == 1 || rs == null){
                if(dbType.equalsIgnoreCase("SAPHANA"))
                {
                    pstmt = con.prepareStatement(qry);
                }
                else if(dbType.equalsIgnoreCase("DB2") || dbType.equalsIgnoreCase("Sybase")) {
                    pstmt = con.prepareStatement(qry, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                }
                else {
                    pstmt = con.prepareStatement(qry, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
                }
                if(! dbType.equals("Postgres")){
                    pstmt.setQueryTimeout(timeout);
                }
                try{
                    rs = pstmt.executeQuery();
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
			ResultSetMetaData metaData = rs.getMetaData();
            for(int k=1;k<=metaData.getColumnCount();k++){
				String mdTableName = metaData.getTableName(k);
                if(dbType.equals("Postgres") && mdTableName.trim().equals("")){
					PGResultSetMetaData meta = (PGResultSetMetaData)rs.getMetaData();
                    mdTableName = meta.getBaseTableName(k);
                }
                if(!tableName.trim().equals("")){
						if (!mdTableName.equals("") && !temp.trim().equals(mdTableName.trim())) {
							tableName = tableName + "|" + mdTableName;
							temp = mdTableName;
						}
					}
                else{
					tableName = mdTableName;
						temp = mdTableName;
				}
            }
			if (tableName.trim().equals("")) {
                tableName = qry.substring(qry.toLowerCase().indexOf("from")+5);
                if(tableName.indexOf(" ")!=-1){
                 	tableName = tableName.substring(0, tableName.indexOf(" "));
                }
                StringTokenizer st = new StringTokenizer(tableName, ",");
                String tname = "";
                while(st.hasMoreTokens())
                {
                	if(tname.trim().equals(""))
                	{
                		tname = st.nextToken();
                	}
                	else
                	{
                		tname = tname+"|"+st.nextToken();
                	}
                }
                tableName = tname;
                if ((tableName.indexOf("'") != -1) || (tableName.indexOf("<") != -1) || (tableName.indexOf(">") != -1) || (tableName.indexOf("\"") != -1))
                {
                    tableName = "CT";
                }
            }
        }catch(Exception e){
            e.printStackTrace();
       }
        finally
        {
            AMConnectionPool.closeResultSet(rs);
            try
            {
                if(pstmt!=null)
                {
                    pstmt.close();
                }
                if(rs!=null)
                {
                    rs.close();
                }
            }catch(Exception e){
                e.printStackTrace();
            }

        }

        return tableName;
    }

    /**
     * Applies an edited query list. It compares Queries from dbData with the text stored in
     * AM_ARGS_<baseid> and, only when the two differ after trimming, deletes, re-checks and adds
     * queries through updateOrDel. The connection in authresult is closed at the end whatever
     * happens.
     */
    public static void updateAttributes(Properties dbData,Properties authresult,int resourceid,int baseid){
        AMConnectionPool conpool = AMConnectionPool.getInstance();
        Connection newCon = null;
        String dbType = dbData.getProperty("Database");
        PreparedStatement ps=null;
        ArrayList mocontainer = new ArrayList();
        try{
            newCon      =    (Connection) authresult.get("connection");
            String queriesFromUI = dbData.getProperty("Queries");
            String showQueryOutput = dbData.getProperty("Show Query Output");

            // Guard: refuse to apply a blank-Queries configuration. Applying it
            // would call updateOrDel("del", ...) on every query stored in
            // AM_ARGS_<baseid>.
            if (queriesFromUI == null || queriesFromUI.trim().isEmpty()) {
                AMLog.debug("QueryUtil.updateAttributes : Refusing to apply blank Queries for resourceid=" + resourceid + ", baseid=" + baseid + " (would wipe AM_QUERY_EXETIME_MAPPER). Aborting update.");
                return;
            }

            String queriesFromDB = "";
            String baseidQry = "select Queries from AM_ARGS_"+baseid+" where RESOURCEID="+resourceid;
            // With a pgsql backend the mixed-case column name has to be quoted.
            if(System.getProperty("am.dbserver.type")!= null && System.getProperty("am.dbserver.type").equals("pgsql"))
            {
                baseidQry = "select \"Queries\" from AM_ARGS_"+baseid+" where RESOURCEID="+resourceid;
            }
            ResultSet rs = null;
            try
            {
                rs = AMConnectionPool.executeQueryStmt(baseidQry);
                if(rs.next())
                {
                    queriesFromDB	= rs.getString("Queries");
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
            finally
            {
                AMConnectionPool.closeStatement(rs);
            }
            ArrayList newList			=	new ArrayList();
            ArrayList oldList			=	new ArrayList();
            ArrayList toAdd				=	new ArrayList();
            ArrayList todel				=	new ArrayList();
            ArrayList toCheck			=	new ArrayList();
            Hashtable qryID				=	new Hashtable();
            String qry					=	"";
            if(! queriesFromDB.trim().equals(queriesFromUI.trim())){
            	StringTokenizer st 		= 	new StringTokenizer(queriesFromUI.trim(),"\n");
            	int i=1;
            	// Only the first five queries are taken
            	while(st.hasMoreTokens())
            	{
            		if(i>5)
            		{
            			break;
            		}
            		newList.add(st.nextToken().trim());
            		i++;
            	}
				StringTokenizer st1 = new StringTokenizer(queriesFromDB.trim(),"\n");
            	// Managed objects whose DISPLAYNAME equals a stored query give that query's row id
            	// in qryID. getRowResid cuts display names to 100 characters, so only queries up
            	// to that length are found; for the others qryID has no entry and null reaches
            	// mocontainer.
            	ps		= AMConnectionPool.getConnection().prepareStatement("select RESOURCEID,DISPLAYNAME from AM_ManagedObject where DISPLAYNAME=?");
            	while(st1.hasMoreTokens()){
            		qry 			=	st1.nextToken().trim();
            		ps.setString(1, qry);
            		ResultSet rsmo = null;
            		try{
	            		rsmo 		=	ps.executeQuery();
	            		while(rsmo.next()){
	            			qryID.put(rsmo.getString("DISPLAYNAME"), String.valueOf(rsmo.getLong("RESOURCEID")));
	            		}
            		}catch(Exception ex){
            			ex.printStackTrace();
            		}
            		finally
            		{
            			rsmo.close();
            		}
            		oldList.add(qry);
            	}
            	// Example: stored [A, B] and submitted [B, C] give todel [A], toCheck [B] and
            	// toAdd [C], processed in that order.
            	for(int x=0;x<newList.size();x++){

            		if(! oldList.contains(newList.get(x))){

            			toAdd.add(newList.get(x));
            			AMLog.debug("New Queries to be added : "+toAdd);

            		}
            	}
            	for(int y=0;y<oldList.size();y++){

            		if(newList.contains(oldList.get(y))){

            			toCheck.add(oldList.get(y));
            			AMLog.debug("Queries which are not modified : "+toCheck);
            		}

                    else{

                    	todel.add(oldList.get(y));
                    	AMLog.debug("Queries to be deleted : "+todel);

                    }
             	}
            	if(todel.size()>0)
       		 	{
                    // mocontainer is shared across the deletions, so each "del" call receives the
                    // row ids of every query deleted so far, not only its own.
                    for(int m=0;m<todel.size();m++)
                    {
                    	mocontainer.add(qryID.get((String)todel.get(m)));
                    	updateOrDel((String)todel.get(m),newCon,"del",resourceid,baseid,dbData,mocontainer);
                    }
                }

            	if(toCheck.size()>0)
       		 	{
                    for(int k=0;k<toCheck.size();k++)
                    {
                    	updateOrDel((String)toCheck.get(k),newCon,"",resourceid,baseid,dbData,mocontainer);
                    }
                }
            	for(int z=0;z<toAdd.size();z++)
            	{
            		updateOrDel((String)toAdd.get(z), newCon, "add",resourceid,baseid,dbData,mocontainer);
            	}
            }
        }catch(Exception ex){
        	ex.printStackTrace();
        }
        finally
        {
            try
            {
                if(newCon!=null)
                {
                    newCon.close();
                }
                if(ps!=null)
                {
                    ps.close();
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    public static void updateOrDel(String qry,Connection newCon,String todo,int resourceid,int baseid,Properties dbData,ArrayList mocontainer){
        AMConnectionPool conpool = AMConnectionPool.getInstance();
        String satts = "";
        String patts = "";
        String natts = "";
        String tableName = "";
        String arc = "";
        String error = "";
        String dbType	=	dbData.getProperty("Database");
        Hashtable details = new Hashtable();
        String status = dbData.getProperty("Show Query Output");
        PreparedStatement ps1=null;
        // As in insertQryAttributes, the first word decides what may run: select, plus show for
        // "Mysql", or anything when stored procedures are enabled.
        String slt = qry.substring(0,qry.indexOf(" "));
        if(dbType.equalsIgnoreCase("Mysql"))
        {
            if(!(slt.trim().equalsIgnoreCase("select")) && !( slt.trim().equalsIgnoreCase("show") ) && !(("true".equalsIgnoreCase(DBUtil.getServerConfigValue("am.scriptmonitor.storedprocedures.enable")))) ){
                details.put("error", FormatUtil.getString("am.quermonitor.selecterror.text"));
            }
            else{
                details = getAttributes(qry,newCon,dbType);
            }
        }
        else{
            if(!(slt.trim().equalsIgnoreCase("select")) && !("true".equalsIgnoreCase(DBUtil.getServerConfigValue("am.scriptmonitor.storedprocedures.enable")))){
                details.put("error", FormatUtil.getString("am.quermonitor.selecterror.text"));
            }
            else{
                details = getAttributes(qry,newCon,dbType);
            }
        }
        System.out.println("the details:"+details);
        // An error only skips building the attribute strings. The flow continues, and the error
        // that insertTableAttributes returns decides what is stored at the end.
        if(details!=null && details.size()>0 && (details.get("error")!=null && !(((String)details.get("error")).trim().equals("")) )){
            AMLog.debug("DO NOTHING");
        }
        else{
                // Each list becomes one string with every item preceded by a newline, so [name,
                // host] becomes "\nname\nhost".
                ArrayList attributes = (ArrayList)details.get("attributes");
                ArrayList stratts = (ArrayList)attributes.get(0);
                for(int i=0;i<stratts.size();i++){
                    satts = satts + "\n" +stratts.get(i);
                }
                ArrayList numatts = (ArrayList)attributes.get(1);
                for(int j=0;j<numatts.size();j++){
                    natts = natts + "\n" +numatts.get(j);
                }
                ArrayList pratts = (ArrayList)attributes.get(2);
                for(int k=0;k<pratts.size();k++){
                    patts = patts + "\n" +pratts.get(k);
                }
                ArrayList t_num_arc_list = (ArrayList) details.get("arc");
                for(int l=0;l<t_num_arc_list.size();l++){
                    arc = arc + "\n" +t_num_arc_list.get(l);
                }

        }
        try{
            // The table is found through the mapper row holding exactly this query text, then its
            // id by name. Both stay "" when nothing matches.
            ps1=AMConnectionPool.getConnection().prepareStatement("select TABLENAME from AM_SCRIPT_TABLES,AM_QUERY_EXETIME_MAPPER  where AM_SCRIPT_TABLES.SCRIPTID=? and AM_SCRIPT_TABLES.TABLEID=AM_QUERY_EXETIME_MAPPER.TABLEID and AM_QUERY_EXETIME_MAPPER.QUERY = ?");
            ps1.setInt(1, resourceid);
            ps1.setString(2, qry.trim());
            ResultSet rsTable=ps1.executeQuery();
            if(rsTable.next()){
                tableName=rsTable.getString("TABLENAME");
            }
            AMConnectionPool.closeStatement(rsTable);
         }catch(Exception ex){
             ex.printStackTrace();
         }
        System.out.println("the tableName in updation:"+tableName);
        String tableQry="Select TABLEID from AM_SCRIPT_TABLES where SCRIPTID="+resourceid+" and TABLENAME=?";
	    String tableid="";
		PreparedStatement ps_tableQry=null;
		ResultSet rs1 = null;
		try{
			ps_tableQry = AMConnectionPool.getPreparedStatement(tableQry);
			ps_tableQry.setString(1, tableName);
			rs1 = ps_tableQry.executeQuery();
			if(rs1.next()){
				tableid=String.valueOf(rs1.getInt("TABLEID"));

			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		finally
		{
	 		AMConnectionPool.closeResultSetandPrepStmt(rs1, ps_tableQry);
		}
	    AMLog.debug("mocontainer : "+mocontainer+" tableid : "+tableid+" tableName : "+tableName+" todo : "+todo+" qry : "+qry+" for the resourceid : "+resourceid);
            // A query marked "add" that already has a table for the same text gets its table
            // definition rewritten from the fresh attributes instead of getting a new table.
            if(!tableid.equals("") && todo.equals("add")){
                Properties toUpdate=new Properties();
                toUpdate.setProperty("tname",tableName);
                toUpdate.setProperty("stratts", satts);
                toUpdate.setProperty("numatts", natts);
                toUpdate.setProperty("coldelimiter", "|");
                toUpdate.setProperty("uncol", patts);
                toUpdate.setProperty("tableid", tableid);
                toUpdate.setProperty("tarch", arc);
                toUpdate.setProperty("archivalTable", "AM_QM_MinMaxAvgData");
                toUpdate.setProperty("monitorname", "QueryMonitor");
                NewMonitorUtil.updateTable(toUpdate);
            }
		    else if(todo.equals("del")){
		    	if(!tableid.equals("")){
	            for(int i=0;i<mocontainer.size();i++){
	            	if(mocontainer.get(i) == null){
	            		continue;
	            	}
	            	// Without Constants.sqlManager only the mapper row is deleted. With it, the
	            	// row's managed object and its numeric and columnar data rows in the baseid
	            	// tables are removed too, in one batch.
	            	if(! Constants.sqlManager){
		            	String delqry = "delete from AM_QUERY_EXETIME_MAPPER where ROWID="+Integer.parseInt((String)mocontainer.get(i));
		            	try
		            	{
				    		AMConnectionPool.executeUpdateStmt(delqry);
		            	}catch(Exception ex){
			            	ex.printStackTrace();
		            	}
	            	}
	            	else{
		            	Statement todelete=null;
		    			try
		    			{
		    				todelete=AMConnectionPool.getConnection().createStatement();
		    				todelete.addBatch("delete from AM_QUERY_EXETIME_MAPPER where ROWID="+(String)mocontainer.get(i));
		    				todelete.addBatch("delete from AM_ManagedObject where RESOURCEID="+(String)mocontainer.get(i));
		    				todelete.addBatch("delete from AM_SCRIPT_TABULAR_NUMERIC_DATA_"+baseid +" where RESID="+(String)mocontainer.get(i));
		    				todelete.addBatch("delete from AM_CAM_COLUMNAR_DATA_"+baseid +" where ROWID="+(String)mocontainer.get(i));
		                    todelete.executeBatch();
		    			}
		    			catch(Exception ex)
		    			{
		    				ex.printStackTrace();
		    			}
		    			finally
		    			{
		    				try
		    				{
		    					todelete.clearBatch();
		    					todelete.close();
		    				}
		    				catch(Exception exli1)
		    				{
		    					exli1.printStackTrace();
		    				}
		    			}
	            	}
	            }
	            ScheduleScriptDataCollection.deleteTable(resourceid,tableid,"QueryMonitor",String.valueOf(baseid),true);
		    	}

            }
			else if("add".equals(todo)) {
				// An "add" query without a table gets one through insertTableAttributes in add
				// mode.
				if (dbData.getProperty("Show Query Output").equals("yes")) {					error =insertTableAttributes(qry,dbData.getProperty("Database"),newCon,baseid,resourceid,details,false);
				}
			}
			else {

				// An unchanged query with output on is passed with toCheck true, so no unique name
				// or mapper row is created; with output off its table is deleted.
				if (dbData.getProperty("Show Query Output").equals("yes")) {
					error =insertTableAttributes(qry,dbData.getProperty("Database"),newCon,baseid,resourceid,details,true);
				}
				else if (dbData.getProperty("Show Query Output").equals("no")) {
					ScheduleScriptDataCollection.deleteTable(resourceid,tableid,"QueryMonitor",String.valueOf(baseid),true);
				}
			}

	    PreparedStatement ps=null;
	    try{
	    	// A non-blank error is recorded as a mapper row for the query's execution-time row;
	    	// the trim is needed because success returns " ". An empty tableid fails in parseInt,
	    	// and that failure is only printed.
	    	if(! error.trim().equals("") ){
				int rowid = getRowResid(qry.trim(), "Execution Time", resourceid, 5006, Integer.parseInt(tableid));
 	            ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_QUERY_EXETIME_MAPPER (QUERY,RESOURCEID,ROWID,ERROR,TABLEID) values(?,?,?,?,?)");
	            ps.setString(1, qry.trim());
	            ps.setInt(2, resourceid);
				ps.setInt(3, rowid);
	            ps.setString(4, error);
	            ps.setInt(5, Integer.parseInt(tableid));
			try{
	            ps.executeUpdate();	            }catch(Exception ex1){				ex1.printStackTrace();			}
	        }
        }catch(Exception ex){
	    	ex.printStackTrace();
	    }
        finally
        {
            try
            {
                if(ps!=null)
                {
                    ps.close();
                }
                if(ps1!=null)
                {
                    ps1.close();
                }
            }
            catch(Exception exnw)
            {
                exnw.printStackTrace();
            }
        }
    }

	/**
	 * Deletes duplicate attributes found in AM_CAM_DC_ATTRIBUTES from the attribute tables.
	 */
	public static void deleteDupAttributes() {
		// Finds groups in AM_CAM_DC_ATTRIBUTES that hold the same attribute name more than once,
		// ignoring types 1 and 2, and removes the extra attributes from five attribute tables and
		// from the attribute cache in one batch.
		AMConnectionPool.getInstance();
		Statement todelete=null; ResultSet rs=null;
		try {
			AMConnectionPool.getInstance();
			todelete=AMConnectionPool.getConnection().createStatement();
			String chkDupQry="select GROUPID,count(*) as cnt " +
			" from AM_CAM_DC_ATTRIBUTES where TYPE NOT in (1,2) " +
			" group by groupid,ATTRIBUTENAME having count(*)>1 order by groupid";
			// The duplicate query is limited through DBQueryUtil.getTopNValues with 1. Group ids
			// are read with DBUtil.getRows and passed through AMSecurityUtil.parseLong, so only
			// numbers go into the IN list.
			chkDupQry=DBQueryUtil.getTopNValues(chkDupQry, 1);
			rs=AMConnectionPool.executeQueryStmt(chkDupQry);

			ArrayList tableid_count=DBUtil.getRows(chkDupQry);
			if(tableid_count.size()>0){
				StringBuffer ids= new StringBuffer();
				for(int z=0;z<tableid_count.size();z++)
				{
					ArrayList tableids=(ArrayList) tableid_count.get(z);
					Long table_ids = AMSecurityUtil.parseLong(String.valueOf(tableids.get(0)));
					if(z==0){
						ids.append(table_ids);
					}
					else{
						ids.append(","+table_ids);
					}
				 
				}

				String attQry="select ATTRIBUTEID,ATTRIBUTENAME from AM_CAM_DC_ATTRIBUTES" +
						" where GROUPID in ("+ids+") order by ATTRIBUTEID";

				// The attributes of those groups come back ordered by ATTRIBUTEID and are split
				// into runs, each opened by an "Availability" row.
				ArrayList attInfo=DBUtil.getRows(attQry);
				try{

					if(attInfo.size()>0){  
						ArrayList attIds;
						Map dupAtts=new HashMap();
						int x=0,k=1;
						StringBuffer attids_buffer = new StringBuffer();
						StringBuffer todel = new StringBuffer();
						for(int y=0;y<attInfo.size();y++){
							attIds=(ArrayList) attInfo.get(y);
							if(x==0 && ((String)attIds.get(1)).trim().equals("Availability")){
                                                        attids_buffer.append(AMSecurityUtil.parseLong((String)attIds.get(0)));
							attids_buffer.append(",");
							x++;
							}else{
							if(!((String)attIds.get(1)).equals("Availability")){
							attids_buffer.append(AMSecurityUtil.parseLong((String)attIds.get(0)));
							attids_buffer.append(",");
							x++;
							}else{
							// Revisiting this row with x reset to zero lets the "Availability" row
							// open the next run through the first branch; resetting x is what
							// stops the loop from repeating forever. Each finished run is added to
							// todel and the buffer is cleared, and the ids from the last
							// "Availability" onward are never added. For ids 10 (Availability),
							// 11, 12, 20 (Availability), 21, 22, todel ends as "10,11,12", so 20
							// to 22 are kept.
							y--;x=0;k++;
							if(todel.length()>0){
								todel.append(",");
							}
							todel.append(attids_buffer.substring(0, attids_buffer.lastIndexOf(",")));
							attids_buffer.setLength(0);
							}
							}

						}

						//todelete statement 
						System.out.println("the todel for QM:"+todel);
						// The batch runs even when todel is empty. The same id list feeds all five
						// deletes and the cache removal.
						if(todel!=null && todel.length()>0){
							todelete.addBatch("delete from AM_ATTRIBUTES where ATTRIBUTEID in ("+todel+")");
							todelete.addBatch("delete from AM_ATTRIBUTES_EXT where ATTRIBUTEID in ("+todel+")");
							todelete.addBatch("delete from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID in ("+todel+")");
							todelete.addBatch("delete from AM_ATTRIBUTESDEPENDENCY where CHILDID in ("+todel+")");
							todelete.addBatch("delete from AM_TABLE_ATTRIBUTES where ATTRIBUTEID in ("+todel+")");
							AttributesGlobalCache.removeAttributesFromCache(todel.toString());
						}
					}

					
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			todelete.executeBatch();
			todelete.clearBatch();
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
			try {
				todelete.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Builds an ordered map, keyed 0, 1, 2 and so on, of monitors that a query monitor of type
	 * monType could reuse: first existing query monitors of that Database type, then the regular
	 * monitors of the mapped type. Each entry holds RESOURCEID, HostName, Port and username, plus
	 * kerberos, authType or DriverType for MsSQL and MySQL.
	 */
	private static Map<Integer, Map<String, String>> getMonitorDetailsForDBQMonitor(String monType)
	{
		Map<Integer, Map<String, String>> l = new LinkedHashMap<Integer, Map<String, String>>();
		int count = 0;
		ResultSet result = null;
		String sc = DBQueryUtil.getSpecialCharToAppend();
		String queryTable = DataCollectionControllerUtil.getAuthenticationTableName("QueryMonitor");
		PreparedStatement ps = null;
		try
		{
			String query = "select * from " + queryTable + " where " + sc + "Database" + sc + "= ? order by RESOURCEID";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, monType);
			result = ps.executeQuery();
			while (result.next()) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("RESOURCEID",result.getString("RESOURCEID"));
				map.put("HostName",result.getString("HostName"));
				map.put("Port", result.getString("Port"));
				map.put("username", result.getString("Username"));
				// MsSQL rows carry the Kerberos flag and driver stored with the query monitor;
				// MySQL rows carry mysqlDriverType as DriverType.
				if(monType.equals("MsSQL")){
					map.put("kerberos", result.getString("Kerberos"));
					map.put("DriverType", result.getString("DriverType"));
				}else if("MySQL".equals(monType)){
					map.put("DriverType", result.getString("mysqlDriverType"));
				}
				l.put(count, map);
				count++;}
		}catch(Exception e){
			AMLog.debug("Query Util : getMonitorDetailsForDBQMonitor :: Exception occured while executing Query for Monitor Type" + monType + " : Exception :: " +  e.getMessage());
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet(result);
			AMConnectionPool.closePreparedStatement(ps);
		}

		String query ;
		String monitorType = getconcernedMonitorType(monType);
		// MsSQL, MySQL and DB2 monitors come from AM_ManagedObject joined with InetService and
		// AM_RESOURCECONFIG, plus AM_RESOURCECONFIG_EXT for MsSQL and MySQL to get the auth type
		// and driver. On the admin server with a backend of the same kind, ids listed in
		// AM_GLOBALCONFIG under am.diagnostics.mssql or am.diagnostics.mysql are left out.
		if ("MsSQL".equals(monType) || "MySQL".equals(monType) || "DB2".equals(monType)) {
			try{
				query = "select AM_ManagedObject.RESOURCEID,InetService.TARGETNAME,InetService.PORTNO,AM_RESOURCECONFIG.USERNAME,AM_RESOURCECONFIG.PASSWORD from AM_ManagedObject join InetService on AM_ManagedObject.RESOURCENAME=InetService.NAME join AM_RESOURCECONFIG on AM_ManagedObject.RESOURCEID=AM_RESOURCECONFIG.RESOURCEID and AM_ManagedObject.type = ?";
				if("MSSQL-DB-server".equals(monitorType)){
					query = "select AM_ManagedObject.RESOURCEID,InetService.TARGETNAME,InetService.PORTNO,AM_RESOURCECONFIG.USERNAME,AM_RESOURCECONFIG.PASSWORD,AM_RESOURCECONFIG_EXT.AUTHTYPE,AM_RESOURCECONFIG_EXT.DRIVERFORDBCONNECTION from AM_ManagedObject join InetService on AM_ManagedObject.RESOURCENAME=InetService.NAME join AM_RESOURCECONFIG on AM_ManagedObject.RESOURCEID=AM_RESOURCECONFIG.RESOURCEID and AM_ManagedObject.TYPE = ?" +
							" join AM_RESOURCECONFIG_EXT on AM_RESOURCECONFIG_EXT.RESOURCEID=AM_ManagedObject.RESOURCEID";
				}else if("MYSQL-DB-server".equals(monitorType)){
					query = "select AM_ManagedObject.RESOURCEID,InetService.TARGETNAME,InetService.PORTNO,AM_RESOURCECONFIG.USERNAME,AM_RESOURCECONFIG.PASSWORD,AM_RESOURCECONFIG_EXT.DRIVERFORDBCONNECTION from AM_ManagedObject join InetService on AM_ManagedObject.RESOURCENAME=InetService.NAME join AM_RESOURCECONFIG on AM_ManagedObject.RESOURCEID=AM_RESOURCECONFIG.RESOURCEID and AM_ManagedObject.type = ?" +
					" join AM_RESOURCECONFIG_EXT on AM_RESOURCECONFIG_EXT.RESOURCEID=AM_ManagedObject.RESOURCEID";
				}
	
				if(EnterpriseUtil.isAdminServer() && DBQueryUtil.isMssql() && ("MSSQL-DB-server".equals(monitorType))){
					query+=" AND AM_ManagedObject.RESOURCEID not in (select cast(VALUE as int) from AM_GLOBALCONFIG where NAME = 'am.diagnostics.mssql')";
				}else if(EnterpriseUtil.isAdminServer() && DBQueryUtil.isMysql() && ("MYSQL-DB-server".equals(monitorType))){
					query+=" AND AM_ManagedObject.RESOURCEID not in (select cast(VALUE as int) from AM_GLOBALCONFIG where NAME = 'am.diagnostics.mysql')";
				}
				
				query+=" order by AM_ManagedObject.RESOURCEID";
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setString(1, monitorType);
				result = AMConnectionPool.executeQuery(ps);
	
				try{
					while (result.next()) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("RESOURCEID",result.getString("RESOURCEID"));
						map.put("HostName",result.getString("TARGETNAME"));
						map.put("Port", result.getString("PORTNO"));
						map.put("username", result.getString("USERNAME"));
						if(monType.equals("MsSQL")){
							// kerberos is "true" only when AUTHTYPE equals Kerberos in any case;
							// authType keeps the stored value.
							if("Kerberos".equalsIgnoreCase(result.getString("AUTHTYPE"))){
								map.put("kerberos", "true");
							}else{
								map.put("kerberos", "false");
							}
							map.put("authType" , result.getString("AUTHTYPE"));
							map.put("DriverType", result.getString("driverfordbconnection"));
						}else if("MySQL".equals(monType)){
							map.put("DriverType", result.getString("driverfordbconnection"));
						}
						l.put(count, map);
						count++;
					}
				}catch (SQLException e) {
					AMLog.debug("Query Util : getMonitorDetailsForDBQMonitor :: Exception occured while executing Query for Monitor Type" + monType + " : Exception :: " +  e.getMessage());
					e.printStackTrace();
				}finally{
					AMConnectionPool.closeResultSetandPrepStmt(result, ps);
				}
			}catch (Exception exe) {
				AMLog.debug("Query Util : getMonitorDetailsForDBQMonitor :: Exception occured while executing Query for Monitor Type" + monType + " : Exception :: " +  exe.getMessage());
				exe.printStackTrace();
			}
		}
		else {
			// Other types read every row of the monitor type's table, whose column names differ by
			// type. getConcernedMonitorType leaves OracleRAC unchanged, so it is renamed here. A
			// type not listed below gets only RESOURCEID in its map.
			if(monitorType.equals("OracleRAC")){
				monitorType = "ORACLE-RAC";
			}
			queryTable = DataCollectionControllerUtil.getAuthenticationTableName(monitorType);
			try
			{
				query = "select * from "+queryTable;
				if(EnterpriseUtil.isAdminServer() && DBQueryUtil.isPgsql() && "PostgreSQL".equals(monitorType)){
					query+=" where RESOURCEID not in (select cast(VALUE as int) from AM_GLOBALCONFIG where NAME='am.diagnostics.pgsql')";
				}
				result = AMConnectionPool.executeQueryStmt(query);
				while (result.next()) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("RESOURCEID",result.getString("RESOURCEID"));
					if(monitorType.equals("AS400DB2")){
						map.put("HostName",result.getString("HostName"));
						// AS400DB2 has no port column and is given "0".
						map.put("Port", "0");
						map.put("username", result.getString("username"));
					}
					else if(monitorType.equals("Informix")){
						map.put("HostName",result.getString("hostname"));
						map.put("Port", result.getString("port"));
						map.put("username", result.getString("username"));
					}
					else if(monitorType.equals("ORACLE-DB-server")||monitorType.equals("ORACLE-RAC")){
						map.put("HostName",result.getString("host"));
						map.put("Port", result.getString("port"));
						map.put("username", result.getString("username"));
					}
					else if(monitorType.equals("PostgreSQL")){
						map.put("HostName",result.getString("HostName"));
						map.put("Port", result.getString("Port"));
						map.put("username", result.getString("UserName"));
					}else if(monitorType.equals("SapHana")) {
						// SapHana monitors marked isOndemand "true" are skipped.
						if("true".equals(result.getString("isOndemand"))){
							continue;
						}
						map.put("HostName",result.getString("host"));
						map.put("Port", result.getString("port"));
						map.put("username", result.getString("dbUser"));
					}else if(monitorType.equals("MaxDB")) {
						map.put("HostName",result.getString("host"));
						map.put("Port", result.getString("port"));
						map.put("username", result.getString("UserName"));
					}else if(monitorType.equals("DamengDB")) {
						map.put("HostName",result.getString("HostName"));
						map.put("Port", result.getString("Port"));
						map.put("username", result.getString("UserName"));
					}else if(monitorType.equals("Kingbase")) {
						map.put("HostName",result.getString("HostName"));
						map.put("Port", result.getString("Port"));
						map.put("username", result.getString("UserName"));
                    } else if(monitorType.equals("SYBASE-DB-server")) {
                        map.put("HostName",result.getString("host"));
                        map.put("Port", result.getString("port"));
						map.put("username", result.getString("username"));
                    }
					l.put(count, map);
					count++;
				}
			}
			catch(Exception e)
			{
				AMLog.debug("Query Util : getMonitorDetailsForDBQMonitor :: Exception occured while executing Query for Monitor Type" + monType + " : Exception :: " +  e.getMessage());
				e.printStackTrace();
			}
			finally
			{
				AMConnectionPool.closeResultSet(result);
			}
		}
		return l;
	}

	/**
	 * Turns the candidates into an ordered map from a display key "host/port(user)" to a value in
	 * the form getHostdetailsfromString parses, "type#id/host/port(user)" plus type-specific
	 * options. For MsSQL monitor 42 on db1:1433 as sa with no stored options, the value is
	 * "MsSQL#42/db1/1433(sa)false#jtdsjdbcdriver".
	 */
	public static LinkedHashMap getexistinghostdetailsForDBQMonitor(String monType, HttpServletRequest request)
	{
		LinkedHashMap hm = new LinkedHashMap();
		try
		{
			String value = "";
			Map<Integer, Map<String, String>> l = getMonitorDetailsForDBQMonitor(monType);
			ArrayList<String> values = new ArrayList<String>();
			HashMap<String, Integer> counter = new HashMap<String, Integer>();
			for(Integer p : l.keySet())
			{
				Map<String, String> map = l.get(p);
				{
					// The resource being viewed comes from the resourceid parameter or, when that
					// is absent, from the resourceid in the Referer URL's query string,
					// URL-decoded.
					String resourceId = request.getParameter("resourceid");
					if(resourceId == null || resourceId.isEmpty())
					{
						// fall back to the resourceid parameter of the referring page
						String referer = request.getHeader("Referer");
						if(referer!=null){
							int q = referer.indexOf('?');
							if(q>=0 && q+1<referer.length()){
								String query = referer.substring(q+1);
								for(String part : query.split("&"))
								{
									String[] kv = part.split("=", 2);
									if(kv.length==2 && "resourceid".equals(kv[0]))
									{
										resourceId = URLDecoder.decode(kv[1], "UTF-8");
										break;
									}
								}
							}
						}
					}
                    // The viewed resource is never listed as a source for itself. A delegated
                    // admin sees only rows without an id or resources owned by that admin; other
                    // users see all rows.
                    boolean sameResource = ((null != map.get("RESOURCEID")) && (null != resourceId) && (map.get("RESOURCEID").equalsIgnoreCase(resourceId)));
					if(!sameResource && (!DBUtil.isDelegatedAdmin(request.getRemoteUser())||(map.get("RESOURCEID")==null||DelegatedUserRoleUtil.isResourceOwnedByDelegatedAdmin(Long.parseLong(map.get("RESOURCEID")),request))))
					{

						String hostname = map.get("HostName").toString();
						String port = map.get("Port").toString();
						String username = map.get("username").toString();
						String dbnameuserid = hostname + "/" + port + "("+ username+")";
						value = monType + "#"+ map.get("RESOURCEID").toString() + "/" + dbnameuserid;
						if(monType.equals("MsSQL"))
						{
							String additionalValue = "false#jtdsjdbcdriver";
							if(map.get("kerberos")!=null && map.get("DriverType")!=null ){
								additionalValue= map.get("kerberos").toString()+"#"+map.get("DriverType").toString();
							}
							// values keeps the lowercased key and options of each MsSQL entry
							// added, and a row whose combination is already there is skipped. A
							// second monitor with the same display key but other options is listed
							// under the key plus "-1", for example "db1/1433(sa)-1".
							if(!values.contains((dbnameuserid + additionalValue).toLowerCase()))
							{
								int ct = 0;
								value+= additionalValue;

								if(hm.containsKey(dbnameuserid))
								{
									ct = counter.get(dbnameuserid)+1;
									String temp0 = (String) hm.get(dbnameuserid);
									String temp1 = temp0.substring(temp0.indexOf(")")+1);
									dbnameuserid= dbnameuserid+"-"+ct;
								}
	
	
								hm.put(dbnameuserid,value);
								counter.put(dbnameuserid, ct);
								values.add((dbnameuserid + additionalValue).toLowerCase());
							}
						}
						else if("MySQL".equals(monType)){
							// MySQL entries are added only when a driver type is stored, and their
							// value then ends with "#" and that type, for example
							// "MySQL#42/db1/3306(root)#mysqldriver". A later row with the same
							// display key replaces the earlier one.
							String additionalValue = "#mariadbdriver";
							if(map.get("DriverType")!=null && !"".equals(map.get("DriverType"))){
								additionalValue = "#"+map.get("DriverType").toString();
								value+= additionalValue;
								hm.put(dbnameuserid,value);
							}
						}
						else{
							// Other types add the value without options; a later row with the same
							// key replaces the earlier one.
							hm.put(dbnameuserid,value);
						}
					}
				}
			}
		}
		catch(Exception e){
			AMLog.debug("Query Util : Error while getting Host Details : for MonitorType ="+monType+", Error ="+e.getMessage());
			e.printStackTrace();
		}
		return hm;
	}

	/**
	 * Reads the stored password of the mapped resource. A query monitor is read from its own
	 * table. MsSQL, MySQL and DB2 monitors are read from AM_RESOURCECONFIG via
	 * DBQueryUtil.decodeBytes, with the bytes turned into a String in the platform's default
	 * charset. Other types are read from their monitor table, with the column spelling chosen by
	 * type and backend. Returns "" when no row is found or anything fails.
	 */
	public static String getPassword(String monType, Long mappedResourceID)
	{
		ResultSet result = null;
		String query = "";
		try
		{
			if("OracleRAC".equals(monType)){
				monType = "ORACLE-RAC";
			}
			String monitorType = "";
			if(QueryUtil.isQueryMonitor(Long.toString(mappedResourceID))){
				monitorType = "QueryMonitor";
			}
			else{
				monitorType = getconcernedMonitorType(monType);
			}

			if(monitorType != "QueryMonitor"&&(monType.equals("MsSQL") || monType.equals("MySQL") || monType.equals("DB2")))
			{
				query = "select "+DBQueryUtil.decodeBytes("AM_RESOURCECONFIG.PASSWORD")+" as PASSWORD from AM_ManagedObject join InetService on AM_ManagedObject.RESOURCENAME=InetService.NAME join AM_RESOURCECONFIG on AM_ManagedObject.RESOURCEID=AM_RESOURCECONFIG.RESOURCEID and AM_ManagedObject.RESOURCEID ="+mappedResourceID;
				
					result = AMConnectionPool.executeQueryStmt(query);
					if(result.next()) {
		        		return (result.getBytes("PASSWORD") == null ? "" : new String(result.getBytes("PASSWORD")));
		        	}
			}else{
				String sc =  DBQueryUtil.getSpecialCharToAppend();
				String monitorTable = DataCollectionControllerUtil.getAuthenticationTableName(monitorType);
				query = "select "+DBQueryUtil.decode("\"Password\"")+" as PASSWORD from "+monitorTable+" where ResourceID="+mappedResourceID;
				// Column spelling: quoted "Password" by default; unquoted Password on a MySQL
				// backend (except SapHana) and for the Oracle, RAC, AS400DB2 and Informix tables;
				// dbPassword for SapHana; password for Sybase.
				if((DBQueryUtil.isMysql() && !"SapHana".equalsIgnoreCase(monitorType)) || "ORACLE-DB-server".equalsIgnoreCase(monitorType) || "AS400DB2".equalsIgnoreCase(monitorType) || "Informix".equalsIgnoreCase(monitorType) || "ORACLE-RAC".equalsIgnoreCase(monitorType)){
					query = "select "+DBQueryUtil.decode("Password")+" as PASSWORD from "+monitorTable+" where ResourceID="+mappedResourceID;
				}else if("SapHana".equalsIgnoreCase(monitorType)){
					query = "select "+DBQueryUtil.decode(sc +"dbPassword"+ sc)+" as PASSWORD from "+monitorTable+" where ResourceID="+mappedResourceID;
				}else if("Sybase".equalsIgnoreCase(monitorType)) {
					query = "select "+DBQueryUtil.decode("password")+" as PASSWORD from "+monitorTable+" where ResourceID="+mappedResourceID;
				}
				result = AMConnectionPool.executeQueryStmt(query);
				if(result.next()){
					return result.getString("PASSWORD");
				}
			}
			return "";
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.debug("Query Util : Error while getting password for Monitor type ="+monType+", mappedResourceID = "+mappedResourceID+", Error ="+e.getMessage());
			return "";
		}
		finally
		{
			AMConnectionPool.closeResultSet(result);
		}
	}

    /**
     * Same routing as getPassword. MsSQL, MySQL and DB2 monitors read USERNAME from
     * AM_RESOURCECONFIG as bytes, while query monitors and other types read Username, dbUser,
     * username or UserName from their own table, depending on type. Returns "" when nothing is
     * found.
     */
    private static String getUsername(String monType, Long mappedResourceID) {
        ResultSet result = null;
        String query = "";
        try {
            if ("OracleRAC".equals(monType)) {
                monType = "ORACLE-RAC";
            }
            String monitorType = "";
            if (isQueryMonitor(Long.toString(mappedResourceID))) {
                monitorType = "QueryMonitor";
            } else {
                monitorType = QueryUtil.getconcernedMonitorType(monType);
            }
              if(monitorType!="QueryMonitor" && (monType.equals("MsSQL") || monType.equals("MySQL") || monType.equals("DB2")))
                  {
                      query = "select USERNAME as Username from AM_ManagedObject join InetService on AM_ManagedObject.RESOURCENAME=InetService.NAME join AM_RESOURCECONFIG on AM_ManagedObject.RESOURCEID=AM_RESOURCECONFIG.RESOURCEID and AM_ManagedObject.RESOURCEID ="+mappedResourceID;
                      result = AMConnectionPool.executeQueryStmt(query);
                      if (result.next()) {
                          return result.getBytes("Username") == null ? "" : new String(result.getBytes("Username"));// No I18N
                      }
                      return "";
                  }

           DBQueryUtil.getSpecialCharToAppend();
           String monitorTable = DataCollectionControllerUtil.getAuthenticationTableName(monitorType);
           query = "select "+DBQueryUtil.escapeDBColumn("Username")+" from " + monitorTable + " where ResourceID=" + mappedResourceID;
          if(("SapHana").equalsIgnoreCase(monitorType)){
              query = "select "+DBQueryUtil.escapeDBColumn("dbUser")+" from " + monitorTable + " where ResourceID=" + mappedResourceID;
          }else if(("ORACLE-DB-server").equalsIgnoreCase(monitorType) || ("AS400DB2").equalsIgnoreCase(monitorType) || ("Informix").equalsIgnoreCase(monitorType) || ("Sybase").equalsIgnoreCase(monitorType) || ("ORACLE-RAC").equalsIgnoreCase(monitorType)) {
          	query = "select "+DBQueryUtil.escapeDBColumn("username")+" from " + monitorTable + " where ResourceID=" + mappedResourceID;
          }else if(("MaxDB").equalsIgnoreCase(monitorType) || ("DamengDB").equalsIgnoreCase(monitorType) || ("PostgreSQL").equalsIgnoreCase(monitorType) || ("Kingbase").equalsIgnoreCase(monitorType)){
          	query = "select "+DBQueryUtil.escapeDBColumn("UserName")+" from " + monitorTable + " where ResourceID=" + mappedResourceID;
            }
           result = AMConnectionPool.executeQueryStmt(query);
           if (result.next()) {
             return result.getString(1);
            }
           } catch (Exception e) {
        	   e.printStackTrace();
             AMLog.debug("Query Util : Error while getting Username for Monitor type =" + monType + ", mappedResourceID = " + mappedResourceID + ", Error =" + e.getMessage());// No I18N
           } finally {
           		AMConnectionPool.closeResultSet(result);
           }
        return "";// No I18N
    }

    /**
     * Maps a query monitor's Database value to its monitor type. "MsSQL" becomes
     * "MSSQL-DB-server", "Oracle" becomes "ORACLE-DB-server", "Postgres" becomes "PostgreSQL",
     * "SAPHANA" becomes "SapHana" and "DB2" becomes "DB2-server". Values outside the ten listed,
     * such as "OracleRAC", "AS400DB2" or "Informix", and null are returned unchanged.
     */
    public static String getconcernedMonitorType(String monType) {
        if (monType!=null) {
        	if(monType.equals("MsSQL") || monType.equals("MySQL") || monType.equals("Sybase") || monType.equals("DB2") || monType.equals("Oracle") || monType.equals("Postgres") || monType.equals("SAPHANA") || monType.equals("MaxDB") || monType.equals("DamengDB") || monType.equals("Kingbase")){
        		return monType.equals("MsSQL") ? "MSSQL-DB-server" : monType.equals("MySQL") ? "MYSQL-DB-server" : monType.equals("Sybase") ? "SYBASE-DB-server" : monType.equals("DB2") ? "DB2-server" : monType.equals("Oracle") ?  "ORACLE-DB-server" : monType.equals("SAPHANA") ? "SapHana" : monType.equals("MaxDB") ? "MaxDB" : monType.equals("DamengDB") ? "DamengDB" : monType.equals("Kingbase") ? "Kingbase" : "PostgreSQL";// No I18N	
            } else {
        	   return monType;
            }
        }
        return monType;
    }

    /**
     * True only when AM_ManagedObject has the id; a failed query counts as absent.
     */
    public static boolean isPresent(Long mappedResourceID) {
        ResultSet result = null;
        try {
            result = AMConnectionPool.executeQueryStmt("select RESOURCEID from AM_ManagedObject where RESOURCEID=" + mappedResourceID);// No I18N
            if (result.next()) {
                return true;
            }
            return false;
        } catch (Exception e) {
        	e.printStackTrace();
            AMLog.debug("Query Util : Exception while checking if the ResourceID is present for ResourceID =" + mappedResourceID + ", Message = " +  e.getMessage());// No I18N
            return false;
        } finally {
            AMConnectionPool.closeResultSet(result);
        }
    }

    /**
     * Returns the MAPPEDRESOURCEID stored for the query monitor, which may be null or "" when
     * unset. It returns "-1" when no row exists or the lookup fails. getConnection treats all
     * three cases as unmapped and falls back to the id in the detail string.
     */
    private static String getMappedResourceID(Long resourceID) {
        ResultSet result = null;
        try {
            result = AMConnectionPool.executeQueryStmt("select MAPPEDRESOURCEID from " + DataCollectionControllerUtil.getAuthenticationTableName("QueryMonitor") + " where RESOURCEID=" + resourceID);// No I18N
            if (result.next()) {
                return result.getString("MAPPEDRESOURCEID");// No I18N
            }
        } catch (Exception e) {
        	e.printStackTrace();
            AMLog.debug("Query Util : Failed while retrieving Mapped ResourceID = " + resourceID + ", Message =" + e.getMessage());// No I18N
        } finally {
            AMConnectionPool.closeResultSet(result);
        }
        return "-1";
    }

    /**
     * True when DBUtil.getTypeName reports type QueryMonitor, in any case. The id must parse as an
     * int.
     */
    public static Boolean isQueryMonitor(String mappedResourceID){
    	if("QueryMonitor".equalsIgnoreCase(DBUtil.getTypeName(Integer.parseInt(mappedResourceID)))){// No I18N
    		return true;
    	}
    	return false;
    }

    /**
     * Returns true to reject. A null or blank query is always rejected. In read-only mode (the
     * readonly setting on and stored procedures off), the lowercased, trimmed query split on ';'
     * must be a single part starting with "select " or "show ". "select 1;" passes because split
     * drops the trailing empty part, "select 1; drop t" fails, and "select\t1" fails for lack of
     * the space. Outside read-only mode any non-blank query passes.
     */
    public static boolean validateQueryWithSelect(String query) {
    	boolean readOnly = DBUtil.getServerConfigValueasBoolean("am.dbconnection.readonly.enabled") && !("true".equalsIgnoreCase(DBUtil.getServerConfigValue("am.scriptmonitor.storedprocedures.enable")));
    	if(query == null || query.trim().equals("") ) {
    		return true;
    	}
    	boolean queryFail = false;
    	if(readOnly) {
			 String[] queryArr = query.toLowerCase().trim().split(";");// No I18N
    		if(queryArr.length == 1 && (queryArr[0].startsWith("select ") || queryArr[0].startsWith("show "))) {// No I18N
    			queryFail = false;
    		}else {
    			queryFail = true;
    		}
    	}
    	return queryFail;
    }

    /**
     * Builds a new list on each call. getConnection reads the mapped monitor's stored SSL setting
     * only for these types.
     */
    public static List<String> sslSupported() {
		List<String> sslMonitors = new ArrayList<>();
		sslMonitors.add("MsSQL");
		sslMonitors.add("MySQL");
		sslMonitors.add("Postgres");
		sslMonitors.add("Oracle");
		sslMonitors.add("DB2");
		sslMonitors.add("Kingbase");
		return sslMonitors;
	}

    /**
     * First words that insertQryAttributes refuses, compared against the upper-cased first word of
     * each query.
     */
    public static List<String> restrictedQueries() {
		List<String> query = new ArrayList<>();
		query.add("CREATE");
		query.add("UPDATE");
		query.add("ALTER");
		query.add("DELETE");
		query.add("DROP");
		query.add("TRUNCATE");
		return query;
	}

	public static Properties getHostdetailsfromString(String existingDB) {
		Properties p= new Properties();
		try
		{
		p.setProperty("HostName", decodeExistingDBComponent(existingDB.substring(existingDB.indexOf("/")+1, existingDB.lastIndexOf("/"))));//No I18N
		p.setProperty("port", decodeExistingDBComponent(existingDB.substring(existingDB.lastIndexOf("/")+1,existingDB.indexOf("("))));//No I18N
		p.setProperty("username", decodeExistingDBComponent(existingDB.substring(existingDB.indexOf("(")+1,existingDB.indexOf(")"))).replace("\\\\", "\\"));//No I18N
		long mappedResourceID = Long.parseLong(existingDB.substring(existingDB.indexOf("#")+1,existingDB.indexOf("/")));//No I18N
		p.setProperty("mappedResourceID",String.valueOf(mappedResourceID ));//No I18N
		String dbType = existingDB.substring(0,existingDB.indexOf("#"));//No I18N
		p.setProperty("Database", dbType);//No I18N
		String password = QueryUtil.getPassword(dbType,mappedResourceID);
		p.setProperty("password", password);
		if("MsSQL".equalsIgnoreCase(dbType)) {
			// Options follow ')' when a '#' appears after it. MsSQL reads kerberos up to the last
			// '#' and the driver after it, defaulting to false and jtdsjdbcdriver. MySQL reads the
			// driver after ")#", for example "mysqldriver".
			boolean isAdditionalOptionsPresent = existingDB.lastIndexOf("#") > existingDB.indexOf(")");
			if(isAdditionalOptionsPresent) {
				p.setProperty("kerberos", existingDB.substring(existingDB.indexOf(")")+1,existingDB.lastIndexOf("#")));
				p.setProperty("drivertype", existingDB.substring(existingDB.lastIndexOf("#")+1));
			}else {
				p.setProperty("kerberos", "false");
				p.setProperty("drivertype", "jtdsjdbcdriver");
			}
		}else if("MySQL".equalsIgnoreCase(dbType)) {
			boolean isAdditionalOptionsPresent = existingDB.lastIndexOf("#") > existingDB.indexOf(")");
			if(isAdditionalOptionsPresent) {
				p.setProperty("drivertype", existingDB.substring(existingDB.indexOf(")")+2,existingDB.length()));
			}
		}
		}catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("QueryUtil : Error while getting the required host details from the String, ExistingDB String ="+existingDB+", Message ="+ e.getMessage());
		}
		return p;
	}

	/**
	 * To decode the db component values while parsing the Host details
	 * 
	 */
	private static String decodeExistingDBComponent(String value){
		// null becomes "". URLDecoder turns "%2D" into '-' and '+' into a space, so "my+db"
		// becomes "my db". A malformed escape such as "%G1" returns the value unchanged.
		if(value ==null) {
			return "";
		}
		try{
			return URLDecoder.decode(value, "UTF-8");// No I18N			
		}catch (Exception ex) {
			return value;
		}
	}

    /**
     * Stores the given MySQL driver type in the existing database detail of the Query Monitor
     */
    public static void checkAndUpdateDriverTypeForMySQL(long mappedResId, String driverType){
    	// Reads the ExistingDatabaseDetail of the first query monitor mapped to mappedResId and
    	// writes a version naming driverType back to every monitor with that mapping. A string
    	// without a driver suffix gets "#"+driverType appended. A string naming the other driver
    	// has the name replaced, so "...(root)#mariadbdriver" with mysqldriver becomes
    	// "...(root)#mysqldriver". Errors are printed and ignored.
    	ResultSet rs = null;
    	PreparedStatement ps = null;
    	try {
    		String baseid = "-1";
    		baseid = Constants.getTypeId("QueryMonitor");
    		String tableName = "AM_ARGS_"+baseid;
    		String existingDBDetail = "";

			String existingDBDetailQuery = "SELECT "+ DBQueryUtil.escapeDBColumn("ExistingDatabaseDetail") +" FROM "+ tableName +" WHERE "+DBQueryUtil.escapeDBColumn("mappedresourceid")+" = '"+mappedResId+"'";
			rs = AMConnectionPool.executeQueryStmt(existingDBDetailQuery);
			if(rs.next()){
				existingDBDetail = rs.getString(1);
				if(existingDBDetail.contains("#mariadbdriver") || existingDBDetail.contains("#mysqldriver")){
					if(!existingDBDetail.contains(driverType)){
						if(existingDBDetail.contains("mariadbdriver")) {
							existingDBDetail = existingDBDetail.replace("mariadbdriver", driverType);
						}
						else if(existingDBDetail.contains("mysqldriver")) {
							existingDBDetail = existingDBDetail.replace("mysqldriver", driverType);
						}
					}
				}
				else{
					existingDBDetail = existingDBDetail + "#" +driverType;
				}
				String updateExistingDBQuery = "UPDATE "+tableName+" set "+ DBQueryUtil.escapeDBColumn("ExistingDatabaseDetail")+" = ? WHERE "+DBQueryUtil.escapeDBColumn("mappedresourceid")+" = ?";

				ps = AMConnectionPool.getPreparedStatement(updateExistingDBQuery);
				ps.setString(1, existingDBDetail);
				ps.setString(2, String.valueOf(mappedResId));
				AMConnectionPool.executeUpdateStmt(ps);
	        }
    	} catch (Exception e) {
    			e.printStackTrace();
    			return;
    	} finally {
    		AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
       }
    }

    /**
     * Reads mysqlDriverType for the resource from the query monitor arguments table first and,
     * when that yields "", DRIVERFORDBCONNECTION from AM_RESOURCECONFIG_EXT. Returns "" when
     * neither query finds a row. A null column is returned as null.
     */
    private static String getDriverTypeForResourceID(long mappedResourceID){
    	
    	String driverType = "";
    	ResultSet rs = null;
    	try {
    		Long typeID = AMSecurityUtil.parseLong(Constants.getTypeId("QueryMonitor"),false);
    		String driverTypeQuery = "SELECT " + DBQueryUtil.escapeDBColumn("mysqlDriverType") + " FROM AM_ARGS_"+typeID+" WHERE RESOURCEID = "+mappedResourceID;
    		rs = AMConnectionPool.executeQueryStmt(driverTypeQuery);
    		if (rs.next()) {
    			driverType = rs.getString(1);
            }
    		if("".equals(driverType)) {
    			AMConnectionPool.closeResultSet(rs);
    			rs = null;
    			driverTypeQuery = "SELECT DRIVERFORDBCONNECTION FROM AM_RESOURCECONFIG_EXT WHERE RESOURCEID = "+mappedResourceID;
    			rs = AMConnectionPool.executeQueryStmt(driverTypeQuery);
    			if (rs.next()) {
    				driverType = rs.getString(1);
                }
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}  finally {
			AMConnectionPool.closeResultSet(rs);
		}
    	return driverType;
    }

}
