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

public class QueryUtil {
    private static int timeout = 60;
    private static final String MYSQL_DRIVER_CLASS = "org.gjt.mm.mysql.Driver";
    private static final String MARIADB_DRIVER_CLASS = "org.mariadb.jdbc.Driver";
	private static final String MYSQL_DRIVER_TYPE = "mysqldriver";
	private static final String MARIADB_DRIVER_TYPE = "mariadbdriver";
	private static final String JTDSJDBC_DRIVER_CLASS = "net.sourceforge.jtds.jdbc.Driver";
	private static final String MICROSOFTJDBC_DRIVER_CLASS = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
	private static final String MICROSOFTJDBC_DRIVER_TYPE = "microsoftjdbcdriver";
	private static final String JTDSJDBC_DRIVER_TYPE = "jtdsjdbcdriver";
	private static ArrayList<Long> multiSubnetSQLQueryMonitor = new ArrayList<Long>();

    /** Validates the query monitor settings and opens a connection to the configured database.
	 * @param dbData monitor settings
	 * @return status properties holding the authentication result, the connection or the error
	 */
    public static Properties getConnection(Properties dbData) {
        Properties temp = (Properties) dbData.clone();
        temp.remove("Password"); // While logging the properties in the debug log, avoid
        // password to get displayed
        temp.remove("password");
        AMLog.debug("dbData : " + temp);
        Properties status = new Properties();
        int resourceid = Integer.parseInt(dbData.getProperty("resourceid", "-1").toString());
        boolean isMonitorFromHorizonGroup = resourceid != -1 && DBUtil.getParentHaid(resourceid, 4) != -1;
        if (isMonitorFromHorizonGroup && (dbData.getProperty("Username") == null || dbData.getProperty("Password") == null)) {
            status.setProperty("authentication", "failed");
            status.setProperty("error", FormatUtil.getString("am.vmware.horizon.errormsg.querymonitor.credentials_not_updated"));
            return status;
        }
        StringTokenizer st = new StringTokenizer(dbData.getProperty("Queries"), "\n");
        int queryCount = st.countTokens();
        if (queryCount > 5) {
            status.setProperty("authentication", "failed");
            status.setProperty("error", FormatUtil.getString("apm.querymonitor.extraquery"));
            return status;
        }
        Set<String> querySet = new HashSet<>();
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
            if ("true".equalsIgnoreCase(hostType)) {
                String existingDB = dbData.getProperty("ExistingDatabaseDetail");
                if (existingDB == null || existingDB.equalsIgnoreCase("")) {
                    status.setProperty("authentication", "failed");
                    status.setProperty("error", FormatUtil.getString("am.querymonitor.error.existingdbdetail"));
                    return status;
                }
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
                if (!isPresent(mappedResourceID)) {
                    mappedResourceID = Long.parseLong((existingDB.substring(existingDB.indexOf("#") + 1, existingDB.indexOf("/"))));
                }
                if (mappedResourceID != -1 && isPresent(mappedResourceID)) {
					if (type.equalsIgnoreCase("MySQL") && !existingDB.contains('#' + MARIADB_DRIVER_TYPE) && !existingDB.contains('#' + MYSQL_DRIVER_TYPE)) {
						driverType = getDriverTypeForResourceID(mappedResourceID);
						existingDB = existingDB + '#' + driverType;
						checkAndUpdateDriverTypeForMySQL(mappedResourceID, driverType);
					}
                    Properties p = getHostdetailsfromString(existingDB);
                    if (SecurityUtil.matchPattern(p.getProperty("HostName"), "^[\\p{L}\\p{N}\\-\\.\\_\\:\\[\\]\\\\]{1,1024}$")) {
                        host = p.getProperty("HostName");
                    }
                    if (SecurityUtil.matchPattern(p.getProperty("port"), "^([0-9]{1,4}|[1-5][0-9]{4}|6[0-4][0-9]{3}|65[0-4][0-9]{2}|655[0-2][0-9]|6553[0-5])$")) {
                        port = p.getProperty("port");
                    }
					if (type.equalsIgnoreCase("MsSQL")) {
						kerberos = p.getProperty("kerberos");
						driverType = p.getProperty("drivertype");
						multiSubnetSQLMappedResourceID = mappedResourceID;
					} else if (type.equalsIgnoreCase("MySQL")) {
						driverType = p.getProperty("drivertype");
					}
                    if (dbData.getProperty("Call") != null && dbData.getProperty("Call").equals("editmonitor")) {
                        if (existingDB.indexOf("#") != -1 && existingDB.indexOf("/") != -1) {
                            mappedResourceID = Long.parseLong((existingDB.substring(existingDB.indexOf("#") + 1, existingDB.indexOf("/"))));
                            password = getPassword(type, mappedResourceID);
                            username = getUsername(type, mappedResourceID);
                            if (type.equalsIgnoreCase("MsSQL") && !QueryUtil.isQueryMonitor(Long.toString(mappedResourceID)) && AMResourceConfigUtil.authTypeVsResID.get(mappedResourceID) != null) {
                                authType = AMResourceConfigUtil.authTypeVsResID.get(mappedResourceID);
                            } else {
                                authType = null;
                            }
                        }
                    } else {
                        password = getPassword(type, mappedResourceID);
                        username = getUsername(type, mappedResourceID);
                        if (type.equalsIgnoreCase("MsSQL") && !QueryUtil.isQueryMonitor(Long.toString(mappedResourceID)) && AMResourceConfigUtil.authTypeVsResID.get(mappedResourceID) != null) {
                            authType = AMResourceConfigUtil.authTypeVsResID.get(mappedResourceID);
                        } else {
                            authType = null;
                        }
                    }

                    if (sslSupported().contains(type)) {
                        sslEnabled = getSSLStatus(type, mappedResourceID);
                    }
					if (type.equalsIgnoreCase("MsSQL")) {
						boolean mappedValidateCert = AMResourceConfigUtil.getValidateServerCertificateValue(mappedResourceID);
						if (mappedValidateCert) {
							validateServerCertificate = "true";
						}
					}
                }
            }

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

            if (("MySQL".equalsIgnoreCase(type))) {
            	String helpLink = null;
            	if (url != null && !url.trim().equals("")) {
            		if(!SecurityUtil.isValid(url)) {
                		status.setProperty("authentication", "failed");
                        status.setProperty("error", FormatUtil.getString("am.webclient.databasequerymonitor.mysql.invalidurl"));
                		return status;
                	}
                }

                Driver d = null;
                try {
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
						driverName = (MySQLServerUtil.mysqlDriverClassName == null) ? MySQLServerUtil.getMySQLDriverClassName() : MySQLServerUtil.mysqlDriverClassName;
					}
                    Class dynamic = Class.forName(driverName);
                    d = (Driver) dynamic.newInstance();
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
                        dbConProp.put("useSSL", "false");
					    if(dbData.containsKey("allowPublicKeyRetrieval") && (Boolean) dbData.get("allowPublicKeyRetrieval")){ //No need to i18n
					        dbConProp.put("allowPublicKeyRetrieval", "true"); //No need to i18n
					    }
                    }
					if (MARIADB_DRIVER_TYPE.equals(driverForDBConnection) && instance != null) {
						dbConProp.put("database", instance);
                    }
					AMLog.info("[QueryUtil.java : getConnection] - Authentication for MySQL Server with url" + url);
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
                	String err = ex.getMessage();					
					if (err!=null && !err.isEmpty() &&
					    (err.contains("Public Key Retrieval is not allowed") || err.contains("RSA public key is not available client side"))){ //No need to i18n
						dbData.put("allowPublicKeyRetrieval", true); //No need to i18n
						return getConnection(dbData);
					}
                	status.setProperty("authentication", "failed");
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
						if (MICROSOFTJDBC_DRIVER_TYPE.equals(driverType)) {
                            p1.put("socketTimeout", String.valueOf(10*Constants.socketTimeOut*1000));
							p1.put("encrypt", sslEnabled);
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
							if ("true".equalsIgnoreCase(sslEnabled)) {
                                p1.put("ssl", "request");
                            }
                        }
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
        return status;
    }

}
