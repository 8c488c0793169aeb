/*
 * Connects to a SAP HANA database over JDBC, checks the login, and turns the collected metrics
 * into the newline-separated key=value text that the monitoring framework reads. Both entry
 * points, CheckAuthentication and callMain, first call getConnection. That method checks the
 * discovery filter, builds the JDBC URL (adding failover hosts when HA is on), may open a cloud DB
 * tunnel, and leaves an open connection in the shared connection field; each caller closes that
 * connection in its finally block. For a SYSTEMDB instance, callMain also compares replication
 * hosts and lists tenant databases as child resources, matching them against existing monitors and
 * parent mappings in the application database. Tunnel details are cached per host_instance in
 * static maps for one hour, and all collector instances share that cache.
 */
package com.me.apm.server.hana.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.CreateNewMo;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBSocketConnection;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProcessBuilderUtil;
import com.adventnet.appmanager.utils.CommonUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters;
import com.calvodex.eum.hana.datacollection.SapHanaConstants;
import com.calvodex.eum.hana.datacollection.SapHanaEUMDataCollector;
import com.calvodex.eum.hana.datacollection.SapHanaMdcEUMDataCollector;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * getConnection sets the instance fields, and later steps of the same public call read them. Calls
 * that overlap on one object would overwrite each other's connection, instance and label.
 */
public class SapHanaDataCollector implements CustomDCInf {

	/**
	 * Only getConnection assigns this field. Every public method that calls getConnection closes
	 * it in a finally block, including after an early failure return.
	 */
	Connection connection = null;

	/**
	 * The key is host_instance. The value is the time in epoch milliseconds after which
	 * openDBtunnel opens a new tunnel; it is set to one hour after a successful open. Because the
	 * map is static, all collector objects share it.
	 */
	static Map<String, Long> nextTunnelOpenTime = new HashMap<>();

	/**
	 * Uses the same key as nextTunnelOpenTime. It holds jdbcUrl, dbUser, dbUserPassword and
	 * dbSchema from the last successful tunnel open and is reused until the reopen time passes.
	 * removeTunnelCache clears both maps together.
	 */
	static Map<String, Properties> dbTunnelProps = new HashMap<>();

	/**
	 * Used only in log lines and error texts. getConnection sets it to host_instance in on-demand
	 * mode and to host_port_instance otherwise.
	 */
	String nameToPrint = "";

	boolean isOndemand = false;

	/**
	 * Set when an on-demand connect fails with an SQL error that matches none of the known
	 * messages. The tunnel cache for that key has already been dropped at that point, so the
	 * caller's single retry of getConnection opens a fresh tunnel.
	 */
	boolean isTunnelIssue = false;

	/**
	 * Built by validateDiscoveryFilter only when a regex is given. tenantDBDiscovery uses it to
	 * match tenants, so getConnection must run earlier on the same object whenever a regex is
	 * present.
	 */
	DiscoveryFilters discoveryFilter = null;

	/**
	 * Database name taken from props. For the SapHanaMDC type, getConnection turns an empty or SYS
	 * value into SYSTEMDB. In on-demand mode, the tunnel's dbSchema may replace it.
	 */
	String instance = "";

	/**
	 * Separates host from port when checkIfFailoverExistsInDB builds host:port. callMain also uses
	 * it to split the srHosts list.
	 */
	String srColDelimiter = ":";

	/**
	 * Separates entries in failoverDetails, which is used both for the JDBC URL and for the
	 * stored-failover scan, and splits the secondary-host list. Example: "h2:30015,h3:30015" gives
	 * two entries.
	 */
	String srRowDelimiter = ",";

	/**
	 * Returns getConnection's result unchanged: availability keys and authentication, plus error
	 * on failure or script_responsetime on success. The connection here is only a probe and is
	 * closed in finally.
	 */
	@Override
	public Properties CheckAuthentication(Properties props) {
		Properties toreturn = new Properties();
		try{
			toreturn = getConnection(props);
			// A first on-demand attempt that ended in an unrecognised SQL error has already
			// cleared the tunnel cache, so this second call reopens the tunnel and its result
			// replaces the first.
			if (isOndemand && isTunnelIssue) {
				toreturn = getConnection(props);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.logdbDC("SapHanaDataCollector :: CheckAuthentication() :: RESOURCEID: " + props.getProperty("resourceid") + " :: SAP_HANA:  " + nameToPrint + " :: Exception in CheckAuthentication :: ErrorMessage: " + ex.getMessage());
		}
		finally {
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				AMLog.logdbDC("SapHanaDataCollector :: CheckAuthentication() :: RESOURCEID: " + props.getProperty("resourceid") + " :: SAP_HANA:  " + nameToPrint + " :: Error while closing connection instance :: ErrorMessage: " + ex.getMessage());
			}
		}
		return toreturn;
	}

	/**
	 * Builds the result text. A failed connect gives availability, response time, script_message
	 * and script_code=error. A successful one adds the collected metrics and then exactly one of
	 * three outcomes: a password-change health error, a new-primary health error, or the success
	 * message.
	 */
	@Override
	public String callMain(Properties props) {
		StringBuilder hanaData = new StringBuilder();
		HashMap hanadataMap = new HashMap<>();
		this.instance = props.getProperty("instance");
		try {
			Properties authProps = getConnection(props);
			if (isOndemand && isTunnelIssue) {
				authProps = getConnection(props);
			}
			// These two keys are appended on every path. returnAuthFailed sets no
			// script_responsetime, so after a failed connect the value appended is the text null.
			hanaData.append("\nscript_availability=").append(authProps.getProperty("script_availability")).append("\n");
			hanaData.append("\nscript_responsetime=").append(authProps.getProperty("script_responsetime")).append("\n");
			String error = authProps.getProperty("error");
			// getConnection signals success by leaving error unset. The literal text null is also
			// treated as no error.
			if (error == null || "".equals(error) || "null".equals(error)) {
				// getConnection can return without an error and also without a connection, for
				// example when connect returned null with no exception text. In that case only
				// availability and response time are reported.
				if (connection == null || connection.isClosed()) {
					AMLog.logdbDC("SapHanaDataCollector :: callMain() :: SAP_HANA: " + nameToPrint + " :: Connection is closed after checkAuthentication");
					return hanaData.toString();
				}
				if (connection != null) {
					// resourceid must be numeric here. A missing or bad value throws, the outer
					// catch logs it, and only the lines appended so far are returned.
					int resourceid = Integer.parseInt(props.getProperty("resourceid"));
					long lastPollTime = getLastpolledTime(resourceid);
					// isHA is read before the SYSTEMDB branch may set HA to true. The
					// primary-database and failover-host checks below therefore use the configured
					// value, not the one changed in this run.
					boolean isHA = props.getProperty("HA", "false").equals("true");
					// The collectors read lastPolledTime and nameToPrint from props, so both are
					// set before startDataCollection runs.
					props.setProperty("lastPolledTime", String.valueOf(lastPollTime));
					props.setProperty("nameToPrint", nameToPrint);
					SapHanaEUMDataCollector hanadc = new SapHanaEUMDataCollector();
					SapHanaMdcEUMDataCollector hanaSystemDc = new SapHanaMdcEUMDataCollector();
					// This comparison is case-sensitive. getConnection has already turned an empty
					// or SYS instance into SYSTEMDB for the SapHanaMDC type.
					if (this.instance.equals("SYSTEMDB")) {
						hanadataMap = hanaSystemDc.startDataCollection(props, connection);
						Properties attributes = AgentUtil.getInstance().getDiscoveryResultAsProps(hanadataMap);
						String failoverDetails = "";
						// The discovered and configured lists are compared as sets, so order and
						// duplicates do not matter. Example: discovered "h1:h2" and configured
						// "h2:h1" give equal sets, so nothing is updated.
						if (attributes.containsKey("srHosts")) {
							failoverDetails = attributes.get("srHosts") != null ? (String) attributes.get("srHosts") : "";
							String failoverHostFromConfig = props.getProperty("failoverDetails", "");
							// The presence of srHosts alone marks this run as HA in props, even
							// when the hosts match the configuration.
							props.setProperty("HA", "true");
							// The stored failover details are rewritten only when a configured
							// value already exists and differs from the discovered set. An empty
							// configuration is filled in props below instead.
							if (SecurityUtil.isValid(failoverDetails) && !failoverHostFromConfig.equals("")) {
								Set<String> discoveredHosts = new HashSet<>(Arrays.asList(failoverDetails.split(this.srColDelimiter)));
								Set<String> configuredHosts = new HashSet<>(Arrays.asList(failoverHostFromConfig.split(this.srColDelimiter)));
								if (!discoveredHosts.equals(configuredHosts)) {
									updateFailoverHostsAndPorts(resourceid, failoverDetails, "SapHanaMDC");
									AMLog.logdbDC("SapHanaDataCollector :: callMain() :: RESOURCEID: " + resourceid + " :: SAP_HANA: " + nameToPrint + " :: failoverDetails: " + failoverDetails);
								}
							}
						}
						// When HA is set but no failover hosts are configured yet, the discovered
						// list is put into props. The tenant rows built below then carry it.
						if (props.getProperty("HA", "false").equals("true") && props.getProperty("failoverDetails").equals("")) {
							props.setProperty("failoverDetails", failoverDetails);
						}
						// Tenant discovery runs only for SYSTEMDB and only when
						// allowChildDiscovery is true, ignoring case. Each tenant is tagged with
						// the id of any existing monitor before the child resource block is
						// appended.
						boolean allowChildDiscovery = "true".equalsIgnoreCase(props.getProperty("allowChildDiscovery"));
						if (allowChildDiscovery) {
							ArrayList<HashMap<String, String>> tenantDBList = hanaSystemDc.getTenantForChildMonitorAddition(props, connection);
							tenantDBList = addTenantMonitorExistsFlag(tenantDBList);
							hanaData.append(tenantDBDiscovery(tenantDBList, props));
						}
					} else {
						hanadataMap = hanadc.startDataCollection(props, connection);
					}
					boolean dcSuccess = true;
					// The attributes are derived again here so that the SYSTEMDB and tenant
					// branches share the primary-database check below.
					Properties attributes = AgentUtil.getInstance().getDiscoveryResultAsProps(hanadataMap);
					// A tenant already added as a child of a system database skips both the
					// primary-database check and the failover-host check. Only SYSTEMDB and
					// standalone tenants are checked.
					boolean isChildOfSystemDB = DBUtil.isChildAlreadyAdded(String.valueOf(resourceid));
					// Applies when HA is configured and the collector reported PrimaryDatabase. If
					// a stored value exists and differs from the discovered one, dcSuccess becomes
					// false and error names the new primary. The metrics are still appended below,
					// but health is set to 1.
					if (attributes.containsKey("PrimaryDatabase") && isHA) {
						String currentPrimaryDB = attributes.getProperty("PrimaryDatabase");
						if (this.instance.equals("SYSTEMDB")) {
							String existingDB = DBUtil.getConfigurationDetails(String.valueOf(resourceid), String.valueOf(67429));
							if (SecurityUtil.isValid(existingDB) && !currentPrimaryDB.equals(existingDB)) {
								AMLog.logdbDC("SapHanaDataCollector :: callMain() :: RESOURCEID: " + resourceid + " :: SystemDB :: Discovered PrimaryDB: " + currentPrimaryDB + " :: existingDB: " + existingDB);
								error = FormatUtil.getString("am.saphana.new.primary.db", new String[] { currentPrimaryDB });
								dcSuccess = false;
							}
						} else if (!isChildOfSystemDB) {
							String existingDB = DBUtil.getConfigurationDetails(String.valueOf(resourceid), String.valueOf(67437));
							if (SecurityUtil.isValid(existingDB) && !currentPrimaryDB.equals(existingDB)) {
								AMLog.logdbDC("SapHanaDataCollector :: callMain() :: RESOURCEID: " + resourceid + " :: TenantDB :: Discovered PrimaryDB: " + currentPrimaryDB + " :: existingDB: " + existingDB);
								error = FormatUtil.getString("am.saphana.new.primary.db", new String[] { currentPrimaryDB });
								dcSuccess = false;
							}
						}
					}
					// Compares the secondary hosts reported by the database with the host part of
					// each configured host:port entry. Example: configured "h2:30015,h3:30015"
					// gives {h2,h3}, and a discovered "h2" differs, so a custom_dc_error is
					// appended while the run still ends with the success message.
					if (isHA && !this.instance.equals("SYSTEMDB") && !isChildOfSystemDB) {
						String failoverHosts = hanaSystemDc.getSecondaryHosts(props, connection);
						String failoverHostFromConfig = props.getProperty("failoverDetails", "");
						if (!failoverHosts.equals("") && !failoverHostFromConfig.equals("")) {
							Set<String> discoveredHosts = new HashSet<>(Arrays.asList(failoverHosts.split(this.srRowDelimiter)));
							Set<String> configuredHosts = new HashSet<>();
							for (String host : failoverHostFromConfig.split(",")) {
								configuredHosts.add(host.split(":")[0].trim());
							}
							if (!discoveredHosts.equals(configuredHosts)) {
								hanaData.append("custom_dc_error_message=").append(FormatUtil.getString("am.saphana.failoverhosts.mismatch", new String[] { failoverHosts })).append("\n");
								hanaData.append("custom_dc_error_code=").append("error").append("\n");
							}
						}
					}
					// Order of precedence: a required password change hides the collected metrics;
					// a changed primary keeps the metrics but sets health to 1; otherwise the
					// metrics are followed by the success message.
					if (attributes.containsKey("isPasswordChangeRequired") && ((String) attributes.get("isPasswordChangeRequired")).equals("true")) {
						error = FormatUtil.getString("am.saphana.error.changeuserpassword");
						hanaData.append("script_health=1\n");
						hanaData.append("script_health_message=").append(error).append("\n");
					} else if (!dcSuccess) {
						hanaData.append(AgentUtil.getInstance().getResultString(hanadataMap));
						hanaData.append("script_health=1\n");
						hanaData.append("script_health_message=").append(error).append("\n");
					} else {
						hanaData.append(AgentUtil.getInstance().getResultString(hanadataMap));
						hanaData.append("script_code=information\n");
						hanaData.append("script_message=am.datacollection.success\n");
					}
				}
			} else {
				// Failure path: the error text from getConnection becomes the script message, and
				// no metrics are collected.
				hanaData.append("script_message=").append(error).append("\n");
				hanaData.append("script_code=error\n");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.logdbDC("SapHanaDataCollector :: callMain() :: RESOURCEID: " + props.getProperty("resourceid") + " :: SAP_HANA:  " + nameToPrint + " :: Exception while collecting data :: ErrorMessage: " + ex.getMessage());
		}
		finally {
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				AMLog.logdbDC("SapHanaDataCollector :: callMain() :: RESOURCEID: " + props.getProperty("resourceid") + " :: SAP_HANA:  " + nameToPrint + " :: Error while closing public connection instance :: ErrorMessage: " + ex.getMessage());
			}
		}
		AMLog.logdbInfoDC("SapHanaDataCollector :: callMain() :: SAP_HANA: " + nameToPrint + " :: HanaData: " + hanaData);
		return hanaData.toString();
	}

	/**
	 * Returns the latest COLLECTIONTIME stored for the resource. When there are no rows, max gives
	 * SQL NULL and getLong reads it as 0; a failed query also leaves 0.
	 */
	public long getLastpolledTime(int resourceid) {
		long time = 0;
		String query = "select max(COLLECTIONTIME) as TIME from AM_ManagedObjectData where RESID=" + resourceid;
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				time = rs.getLong("TIME");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.logdbDC("SapHanaDataCollector :: getLastpolledTime() :: RESOURCEID: " + resourceid + " :: SAP_HANA: " + nameToPrint + " :: Error while fetching last polled time :: ErrorMessage: " + ex.getMessage());
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return time;
	}

	/**
	 * On success, returns the result Properties and leaves an open connection in the connection
	 * field for the caller to close. Every failure returns returnAuthFailed's properties rather
	 * than throwing. Steps in order: filter check, driver load, instance and type rules, URL
	 * build, optional tunnel, connect, and then post-connect checks that apply only to add, update
	 * or test requests.
	 */
	public Properties getConnection(Properties props) {
		Properties toreturn = new Properties();
		DBSocketConnection dbCon = new DBSocketConnection();
		long starttime = System.currentTimeMillis();
		long connectiontime = 0;
		// When no filter is set or the filter passes, validateDiscoveryFilter returns the input
		// props object itself. The success keys set below are then written into the caller's
		// props, and that same object is returned.
		toreturn = validateDiscoveryFilter(props);
		String filterVal = toreturn.getProperty("authentication", "passed");
		if (filterVal.equals("failed")) {
			return toreturn;
		}
		String drivername = "com.sap.db.jdbc.Driver";
		Driver d = null;
		try {
			// A failure to load the driver class is reported with the driverNotFound message,
			// which names the classes directory under the working directory.
			d = (Driver)Class.forName(drivername).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logdbDC("SapHanaDataCollector :: getConnection() :: RESOURCEID: " + props.getProperty("resourceid") + " :: SAP_HANA: " + nameToPrint + " :: Driver not found :: ErrorMessage: " + e.getMessage());
			String location = System.getProperty("user.dir") + File.separator + "classes";
			return returnAuthFailed(FormatUtil.getString("am.saphana.error.driverNotFound", new String[] { location } ));
		}
		try {
			String host = props.getProperty("host");
			this.instance = props.getProperty("instance");
			boolean isFromBulkImport = props.getProperty("isFromBulkImport") != null ? Boolean.valueOf(props.getProperty("isFromBulkImport")).booleanValue() : false;
			String url = "";
			long resID = Long.parseLong(props.getProperty("resourceid", "-1"));
			String resourcetype = "";
			// The first of Adding_, Updating_ or Testing_ RESOURCETYPE that is present decides the
			// trigger. A plain RESOURCETYPE, or none at all, counts as scheduled data collection
			// (DC), and the post-connect restrictions below are skipped for it.
			String triggeredFrom = "DC";
			if (props.containsKey("Adding_RESOURCETYPE")) {
				triggeredFrom = "AddMonitor";
				resourcetype = props.getProperty("Adding_RESOURCETYPE");
			} else if (props.containsKey("Updating_RESOURCETYPE")) {
				triggeredFrom = "UpdateMonitor";
				resourcetype = props.getProperty("Updating_RESOURCETYPE");
			} else if (props.containsKey("Testing_RESOURCETYPE")) {
				triggeredFrom = "TestCredentials";
				resourcetype = props.getProperty("Testing_RESOURCETYPE");
			} else if (props.containsKey("RESOURCETYPE")) {
				resourcetype = props.getProperty("RESOURCETYPE");
			}
			// Only SapHanaMDC counts as the system-database type. Any other type, including an
			// empty one, is treated as a tenant and must name an instance.
			boolean isSystemDBType = resourcetype.equals("SapHanaMDC");
			if (isSystemDBType && (this.instance == null || this.instance.equals("") || this.instance.equals("SYS"))) {
				this.instance = "SYSTEMDB";
			}
			if (!isSystemDBType && (this.instance == null || this.instance.equals(""))) {
				return returnAuthFailed(FormatUtil.getString("am.saphana.tenant.name.empty"));
			}
			/* Reject instance names that don't match the allowed database name pattern */
			if (!"SYSTEMDB".equals(instance) && !AMSecurityUtil.matchPattern(instance, "am.saphana.dbname", true)) {
				AMLog.logdbDC("SapHanaDataCollector :: getConnection() :: RESOURCEID: " + props.getProperty("resourceid") + " :: SAP_HANA: Invalid instance name :: instance: " + instance);
				return returnAuthFailed(FormatUtil.getString("am.saphana.dbname.invalid"));
			}
			// A tenant-type monitor may name SystemDB (in any case) only during data collection of
			// an existing resource. It is refused when adding, updating or testing, or when
			// resourceid is missing (-1).
			if (!isSystemDBType && (resID == -1L || !triggeredFrom.equals("DC")) && this.instance != null && this.instance.equalsIgnoreCase("SystemDB")) {
				return returnAuthFailed(FormatUtil.getString("am.saphana.systemdb.restricted"));
			}
			url = getJDBCURL(props, resourcetype);
			String userName = props.getProperty("dbUser") != null ? props.getProperty("dbUser") : "";
			String password = props.getProperty("dbPassword") != null ? props.getProperty("dbPassword") : "";
			// timeout defaults to 20 and SSL to false when absent. Both are passed to the
			// connection as strings.
			String timeout = props.getProperty("timeout") != null ? props.getProperty("timeout") : "20";
			String ssl = props.getProperty("SSL") != null ? props.getProperty("SSL") : "false";
			// Boolean.valueOf treats a missing value, or any value other than true ignoring case,
			// as false.
			this.isOndemand = Boolean.valueOf(props.getProperty("isOndemand")).booleanValue();
			if (this.isOndemand) {
				this.nameToPrint = (new StringBuilder(host)).append("_").append(this.instance).toString();
				AMLog.logdbDC("SapHanaDataCollector :: getConnection() :: RESOURCEID: " + props.getProperty("resourceid") + " :: HanaOndemand for Host_Instance:  " + this.nameToPrint);
				Properties onDemandProps = openDBtunnel(props);
				// openDBtunnel always sets error on its result, so an empty value means the tunnel
				// values can be used.
				String error = onDemandProps != null ? onDemandProps.getProperty("error") : "";
				if (error != null && !"".equals(error) && !"null".equals(error)) {
					AMLog.logdbDC("SapHanaDataCollector :: getConnection() :: RESOURCEID: " + props.getProperty("resourceid") + " :: Error in OpenTunnel for:  " + this.nameToPrint + " ErrorMessage: " + error);
					return returnAuthFailed(error);
				}
				// Each tunnel value replaces the configured URL, instance, user or password only
				// when it is present and is not the text null.
				url = (onDemandProps.getProperty("jdbcUrl") != null && !"null".equals(onDemandProps.getProperty("jdbcUrl"))) ? onDemandProps.getProperty("jdbcUrl") : url;
				this.instance = (onDemandProps.getProperty("dbSchema") != null && !"null".equals(onDemandProps.getProperty("dbSchema"))) ? onDemandProps.getProperty("dbSchema") : this.instance;
				userName = (onDemandProps.getProperty("dbUser") != null && !"null".equals(onDemandProps.getProperty("dbUser"))) ? onDemandProps.getProperty("dbUser") : userName;
				password = (onDemandProps.getProperty("dbUserPassword") != null && !"null".equals(onDemandProps.getProperty("dbUserPassword"))) ? onDemandProps.getProperty("dbUserPassword") : password;
			} else {
				// In on-premise mode the label includes the port, because several databases on one
				// host differ only by port.
				this.nameToPrint = (new StringBuilder(host)).append("_").append(props.getProperty("port")).append("_").append(this.instance).toString();
				AMLog.logdbDC("SapHanaDataCollector :: getConnection() :: RESOURCEID:" + props.getProperty("resourceid") + " :: HanaOnpremise for Host_port_Instance: " + this.nameToPrint);
			}
			Properties dbConn = new Properties();
			// databaseName is set only for tenants. A SYSTEMDB connection gets currentschema
			// alone.
			dbConn.setProperty("currentschema", this.instance);
			if (!"SYSTEMDB".equals(this.instance)) {
				dbConn.setProperty("databaseName", this.instance);
			}
			dbConn.setProperty("url", url);
			dbConn.setProperty("userName", userName);
			dbConn.setProperty("passWord", password);
			dbConn.setProperty("driverName", drivername);
			dbConn.setProperty("connectTimeout", timeout);
			dbConn.setProperty("ssl", ssl);
			if (props.getProperty("hostnameinCertificate") != null) {
				dbConn.setProperty("hostnameinCertificate", props.getProperty("hostnameinCertificate"));
			}
			try {
				AMLog.logdbDC("SapHanaDataCollector :: getConnection() :: RESOURCEID: " + props.getProperty("resourceid") + " :: Trying to connect with Host_DB: " + this.nameToPrint + "  using url: " + url);
				// On failure, connect either throws, which the catches below handle, or returns
				// null with its exception text recorded on dbCon.
				this.connection = dbCon.connect(dbConn);
				if (this.connection != null) {
					SapHanaMdcEUMDataCollector hanaSystemDc = new SapHanaMdcEUMDataCollector();
					// Three checks apply only outside data collection. The actual kind of database
					// must match the configured type, the database must not be a replication
					// secondary, and host:port must not already be a failover host of another
					// monitor. An early return here leaves the connection open for the caller's
					// finally to close.
					boolean isSystemDB = hanaSystemDc.isSystemDB(props, this.connection);
					if (isSystemDBType != isSystemDB && !triggeredFrom.equals("DC")) {
						return returnAuthFailed(isSystemDBType ? FormatUtil.getString("am.saphana.systemdb.invalid") : FormatUtil.getString("am.saphana.tenantdb.invalid"));
					}
					boolean isSecondaryDB = hanaSystemDc.checkIfSecondaryDatabase(props, this.connection);
					if (isSecondaryDB && !triggeredFrom.equals("DC")) {
						return returnAuthFailed(FormatUtil.getString("am.saphana.restrict.sec.db"));
					} if (isHostConfiguredAsFailover(host, props.getProperty("port")) && !triggeredFrom.equals("DC")) {
						return returnAuthFailed(FormatUtil.getString("am.saphana.host.failover.configured"));
					}
					// script_availability 0 with availability 1 means the database is reachable;
					// returnAuthFailed sets the reverse values.
					toreturn.setProperty("script_availability", "0");
					toreturn.setProperty("availability", "1");
					toreturn.setProperty("authentication", "passed");
					AMLog.logdbDC("SapHanaDataCollector :: getConnection() :: RESOURCEID: " + props.getProperty("resourceid") + " :: SAP_HANA:  " + this.nameToPrint + " :: Connection Successful");
				} else if (SecurityUtil.isValid(dbCon.exception)) {
					String exception = String.valueOf(dbCon.exception);
					if (exception.indexOf("java.security.InvalidAlgorithmParameterException: the trustAnchors parameter must be non-empty") != -1) {
						return returnAuthFailed(FormatUtil.getString("am.saphana.ssl.cert.fail.message"));
					}
					return returnAuthFailed(exception);
				}
			} catch (SQLException e) {
				e.printStackTrace();
				String error = e.getMessage();
				AMLog.logdbDC("SapHanaDataCollector :: getConnection() :: RESOURCEID: " + props.getProperty("resourceid") + " :: SAP_HANA:  " + this.nameToPrint + " :: SQLException while connecting :: ErrorMessage: " + e.getMessage());
				// Known driver messages are mapped to localised errors by substring, and the first
				// match wins. Only an unmatched message in on-demand mode clears the tunnel cache
				// and sets isTunnelIssue, so the caller retries with a fresh tunnel.
				if (error.indexOf("authentication failed") != -1) {
					error = FormatUtil.getString("am.saphana.error.authenticationFailed");
				}
				else if (error.indexOf("No suitable driver found") != -1) {
					String location = System.getProperty("user.dir") + File.separator + "classes";
					error = FormatUtil.getString("am.saphana.error.driverNotFound", new String[] { location } );
				}
				else if (error.indexOf("unable to find valid certification path") != -1) {
					error = FormatUtil.getString("am.saphana.ssl.cert.fail.message");
				}
				else if (error.indexOf("general error : SYSTEMDB not connected") != -1 ) {
					error = FormatUtil.getString("am.saphana.tenantport.err.message");
				}
				else if (error.indexOf("HANA Database instance is stopped") != -1 ) {
					error = FormatUtil.getString("am.saphana.instance.down.err.message");
				}
				// Tenant database not connected or missing.
				else if (error.contains("general error: database '" + this.instance +"' not connected") || error.contains("general error: database '" + this.instance +"' does not exists")) {
					error = FormatUtil.getString("am.saphana.dbconnect.exception.err.message", new String[] { this.instance });
				}
				else if(error.contains("Object is closed: com.sap.db.jdbc.SecureChannelSession")) {
					error = FormatUtil.getString("am.saphana.ipaddress.restricted.err.message");
				}
				else if(error.contains("java.net.ConnectException") || error.contains("Connection refused") || error.contains("Cannot connect to host") || error.contains("Unknown host")) {
					error = FormatUtil.getString("am.saphana.connect.exception.err.message");
				}
				else {
					if(isOndemand) {
						isTunnelIssue = true;
						removeTunnelCache(props);
					}
				}
				return returnAuthFailed(error);
			}
			catch (Exception ex) {
				ex.printStackTrace();
				String error = ex.getMessage();
				AMLog.logdbDC("SapHanaDataCollector :: getConnection() :: RESOURCEID: " + props.getProperty("resourceid") + " :: SAP_HANA:  " + this.nameToPrint + " :: Exception while connecting :: ErrorMessage: " + ex.getMessage());
				return returnAuthFailed(error);
			}
			// Measured from the start of the method in milliseconds, so it includes the filter
			// check, driver load, any tunnel opening, the connect and the post-connect queries.
			connectiontime = System.currentTimeMillis() - starttime;
			toreturn.setProperty("script_responsetime", String.valueOf(connectiontime));
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.logdbDC("SapHanaDataCollector :: getConnection() :: RESOURCEID: " + props.getProperty("resourceid") + " :: SAP_HANA:  " + this.nameToPrint + " :: Exception while getting connection :: ErrorMessage: " + ex.getMessage());
			// Unexpected failures before connecting, such as a non-numeric resourceid, give the
			// generic could-not-connect message with the label appended.
			String error = FormatUtil.getString("am.saphana.error.couldnotConnect") + this.nameToPrint;
			return returnAuthFailed(error);
		}
		return toreturn;
	}

	private String getJDBCURL(Properties props, String resourcetype) {
		boolean highAvail = Boolean.parseBoolean(props.getProperty("HA", "false"));
		String host = props.getProperty("host");
		String port = props.getProperty("port");
		ArrayList<String> failoverList = new ArrayList<>();
		if (highAvail) {
			String failoverDetails = props.getProperty("failoverDetails", "");
			if (!failoverDetails.isEmpty()) {
				failoverList.addAll(Arrays.asList(failoverDetails.split(this.srRowDelimiter)));
			}
		}
		StringBuilder urlBuilder = new StringBuilder("jdbc:sap://").append(host).append(":").append(port);
		for (int i=0;i<failoverList.size();i++) {
			urlBuilder.append(";").append(failoverList.get(i));
		}
		String url = urlBuilder.toString();
		AMLog.logdbDC("SapHanaDataCollector :: getJDBCURL() :: RESOURCEID: " + props.getProperty("resourceid") + " :: JDBC URL for " + this.nameToPrint + " is: " + url + " Resourcetype: " + resourcetype + " HA: " + highAvail);
		return url;
	}

	/**
	 * Drops both cache entries for host_instance so that the next openDBtunnel opens a new tunnel.
	 * The key is built the same way as in openDBtunnel.
	 */
	private void removeTunnelCache(Properties props) {
		try {
			String key = props.getProperty("host") + "_" + props.getProperty("instance");
			AMLog.logdbDC("SapHanaDataCollector :: removeTunnelCache() () :: RESOURCEID:" + props.getProperty("resourceid") + " :: SAP_HANA:  " + this.nameToPrint + " :: Remove Tunnel cache:" + key);
			nextTunnelOpenTime.remove(key);
			dbTunnelProps.remove(key);
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.logdbDC("SapHanaDataCollector :: removeTunnelCache() :: RESOURCEID: " + props.getProperty("resourceid") + " :: SAP_HANA: " + this.nameToPrint + " :: ErrorMessage: " + ex.getMessage());
		}
	}

	/**
	 * The opposite of the success keys: unavailable, authentication failed, with the given text as
	 * error. It sets no script_responsetime.
	 */
	private Properties returnAuthFailed(String error) {
		Properties toreturn = new Properties();
		toreturn.setProperty("script_availability", "1");
		toreturn.setProperty("availability", "0");
		toreturn.setProperty("error", error);
		toreturn.setProperty("authentication", "failed");
		return toreturn;
	}

	/**
	 * Reuses the cached tunnel for host_instance until its reopen time passes or the cached entry
	 * is empty. Otherwise it runs the neo script with open-db-tunnel and reads the JSON it prints.
	 * The returned props always carry an error key, which is empty on success.
	 */
	private Properties openDBtunnel(Properties props) {
		Properties conProps = new Properties();
		String error = "";
		try
		{
			long currentTime = System.currentTimeMillis();
			String key = props.getProperty("host") + "_" + props.getProperty("instance");
			long previousTime = -1;
			if (nextTunnelOpenTime.containsKey(key)) {
				previousTime = nextTunnelOpenTime.get(key);
			}
			Properties tunnelProps = new Properties();
			if(dbTunnelProps.containsKey(key)) {
				tunnelProps = dbTunnelProps.get(key);
			}
			AMLog.logdbDC("SapHanaDataCollector :: openDBtunnel() :: RESOURCEID: " + props.getProperty("resourceid") + " :: SAP_HANA:  " + this.nameToPrint + " :: nextTunnelOpenTime: " + previousTime + " dbTunnelProps is Empty: " + tunnelProps.isEmpty());
			// Example: a tunnel opened at time T gets a reopen time of T+3600000. A call at T+1000
			// reuses the cache; a call after T+3600000 opens a new tunnel.
			if ((previousTime == -1) || (currentTime > previousTime) || tunnelProps == null || tunnelProps.isEmpty()) {
				AMLog.logdbDC("SapHanaDataCollector :: openDBtunnel() :: RESOURCEID: " + props.getProperty("resourceid") + " :: SAP_HANA:  " + this.nameToPrint + " :: Opening DB Tunnel.");
				tunnelProps = new Properties();
				Map<String, String> environmentvariables = null;
				String osname = System.getProperty("os.name").toLowerCase();
				String command = "";
				int timeout = 300;
				// The script path is relative to the working directory. If the file is missing,
				// the result is the sdkNotExists error and no process is started.
				String filename = "hanacloud" + File.separator + "tools" + File.separator;
				if (AMAutomaticPortChanger.isWindows()) {
					filename = filename + "neo.bat";
					command = "cmd /c " + filename;
				}
				else {
					filename = filename + "neo.sh";
					command = "sh " + filename;
				}
				File neoScript = new File(filename);
				if (!neoScript.isFile()) {
					error = FormatUtil.getString("am.saphana.error.sdkNotExists");
					conProps.setProperty("error", error);
					return conProps;
				}
				AMLog.logdbDC("SapHanaDataCollector :: openDBtunnel() :: RESOURCEID: " + props.getProperty("resourceid") + " :: SAP_HANA:  " + this.nameToPrint + " :: Cloud Platform SDK exists");
				ArrayList<String> scriptArgs = new ArrayList<>();
				scriptArgs.add("open-db-tunnel");
				scriptArgs.add("--background");
				scriptArgs.add("--output");
				scriptArgs.add("json -h");
				scriptArgs.add(props.getProperty("host"));
				scriptArgs.add("-a");
				scriptArgs.add(props.getProperty("accountName"));
				scriptArgs.add("-u");
				scriptArgs.add(props.getProperty("username"));
				scriptArgs.add("--id");
				scriptArgs.add(props.getProperty("instance"));
				scriptArgs.add("-p");
				scriptArgs.add(props.getProperty("password"));
				ProcessBuilderUtil pbu = new ProcessBuilderUtil(command, scriptArgs, environmentvariables, timeout);
				pbu.runProcess();
				// Text on the error stream sets an error, but the output is still parsed. A
				// successful parse below does not clear that error, so getConnection still reports
				// failure for this call.
				if ((pbu.getErrorMsg() != null) && (!pbu.getErrorMsg().isEmpty())) {
					error = FormatUtil.getString("am.saphana.error.openTunnel", new String[] { this.nameToPrint } );
					AMLog.logdbDC("SapHanaDataCollector :: openDBtunnel() :: RESOURCEID: " + props.getProperty("resourceid") + " :: SAP_HANA:  " + this.nameToPrint + " :: ErrorMessage: " + pbu.getErrorMsg());
				}
				StringBuffer output = pbu.getOutputBuff();
				JSONObject outputjson = null;
				// The password is the last argument. It is removed so the command written to the
				// log does not contain it; the list is not used again after this.
				scriptArgs.remove(scriptArgs.size()-1);
				AMLog.logdbDC("SapHanaDataCollector :: openDBtunnel() :: RESOURCEID: " + props.getProperty("resourceid") + " :: SAP_HANA:  " + this.nameToPrint + " :: Command to open db tunnel( Password is hidden here): " + command + scriptArgs);
				// The tunnel output carries the database password, so it is not logged
				AMLog.logdbDC("SapHanaDataCollector :: openDBtunnel() :: RESOURCEID: " + props.getProperty("resourceid") + " :: SAP_HANA:  " + this.nameToPrint + " :: Output received from open db tunnel ErrorMessage: " + pbu.getErrorMsg());
				try {
					outputjson = new JSONObject(output.toString());
					// Success needs exitCode 0 and an empty or null errorMsg. If a key is missing,
					// the JSON calls throw; the catch only logs it, so conProps goes back with no
					// tunnel keys and an empty error, and getConnection falls back to the
					// configured URL and credentials.
					int exitCode = outputjson.getInt("exitCode");
					String errorMsg = outputjson.getString("errorMsg");
					if ((exitCode == 0) && ((errorMsg == null) || ("".equals(errorMsg)) || ("null".equals(errorMsg)))) {
						JSONObject result = outputjson.getJSONObject("result");
						conProps.setProperty("jdbcUrl", result.getString("jdbcUrl"));
						conProps.setProperty("dbUser", result.getString("dbUser"));
						conProps.setProperty("dbUserPassword", result.getString("dbUserPassword"));
						conProps.setProperty("dbSchema", result.getString("dbSchema"));
						AMLog.logdbDC("SapHanaDataCollector :: openDBtunnel() :: RESOURCEID: " + props.getProperty("resourceid") + " :: SAP_HANA: " + this.nameToPrint + " :: SAP HANA Opened db tunnel successfully");
						dbTunnelProps.put(key, conProps);
						// Only a successful open is cached, with the reopen time set one hour
						// ahead (3600000 ms).
						nextTunnelOpenTime.put(key, Long.valueOf(currentTime + 3600000L));
					} else {
						error = FormatUtil.getString("am.saphana.error.errorFromCloud", new String[] { this.nameToPrint, errorMsg });
					}
				} catch (Exception e) {
					e.printStackTrace();
					AMLog.logdbDC("SapHanaDataCollector :: openDBtunnel() :: RESOURCEID: " + props.getProperty("resourceid") + " :: SAP_HANA: " + this.nameToPrint + " :: Exception while parsing open-tunnel output :: ErrorMessage: " + e.getMessage());
				}
			}
			else {
				AMLog.logdbDC("SapHanaDataCollector :: openDBtunnel() :: RESOURCEID: " + props.getProperty("resourceid") + " :: SAP_HANA: " + this.nameToPrint + " Tunnel is already opened");
				// Inside the reuse window the cached entry itself is returned, not a copy.
				conProps = dbTunnelProps.containsKey(key) ? dbTunnelProps.get(key) : new Properties();
			}
		}
		catch (Exception ex)
		{
			error = FormatUtil.getString("am.saphana.error.openTunnel", new String[] { this.nameToPrint } );
			ex.printStackTrace();
			AMLog.logdbDC("SapHanaDataCollector :: openDBtunnel() :: RESOURCEID: " + props.getProperty("resourceid") + " :: SAP_HANA: " + this.nameToPrint + " :: Exception while opening tunnel :: ErrorMessage: " + ex.getMessage());
		}
		AMLog.logdbDC("SapHanaDataCollector :: openDBtunnel() :: RESOURCEID: " + props.getProperty("resourceid") + " :: SAP_HANA: " + this.nameToPrint + " OpenTunnel Error is: " + error);
		// error is written onto the returned object. On the cache path and after a successful
		// open, that object is the shared cache entry.
		conProps.setProperty("error", error);
		return conProps;
	}

	/**
	 * Returns the input props when no regex is given, when the regex is valid, or when an
	 * exception occurs. Only a Status of failed returns returnAuthFailed with the filter's
	 * ErrorMessage. As a side effect it sets discoveryFilter for later tenant matching.
	 */
	public Properties validateDiscoveryFilter(Properties props) {
		try {
			String discoveryFilterRegex = props.getProperty("DiscoveryFilterRegex", "");
			boolean filterEnabled = StringUtils.isNotEmpty(discoveryFilterRegex);
			if (!filterEnabled) {
				return props;
			}
			this.discoveryFilter = new DiscoveryFilters(discoveryFilterRegex, SapHanaConstants.CHILD_DISCOVERY_ATTRIBUTES);
			Properties prop = this.discoveryFilter.isValidRegexPattern();
			String status = prop.getProperty("Status");
			if(!"failed".equalsIgnoreCase(status)) {
				return props;
			}
			return returnAuthFailed(prop.getProperty("ErrorMessage"));
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logdbDC("SapHanaDataCollector :: validateDiscoveryFilter() :: RESOURCEID: " + props.getProperty("resourceid") + " :: SAP_HANA: " + this.nameToPrint + " :: Exception while validating discovery filter :: ErrorMessage: " + e.getMessage());
		}
		return props;
	}

	public ArrayList<HashMap<String, String>> addTenantMonitorExistsFlag(ArrayList<HashMap<String, String>> tenantDBList) {
		String baseId = Constants.getTypeId("SapHana");
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			// The IN list has two placeholders per tenant, in the same order the loop below fills
			// them.
			ps = AMConnectionPool.getPreparedStatement("SELECT CONCAT(INSTANCE, '_', PORT, '_', HOST) AS INSTANCE,RESOURCEID  FROM AM_ARGS_" + baseId + " WHERE LOWER(CONCAT(INSTANCE, '_', PORT, '_', HOST)) " + DBQueryUtil.getInPreparedStmt(2 * tenantDBList.size()));
			int paramIndex = 1;
			for (HashMap<String, String> dbDetails : tenantDBList) {
				String dbName = dbDetails.get("DB_NAME");
				String port = dbDetails.get("PORT");
				String host = dbDetails.get("HOST");
				String hanaInstanceHost = dbName + "_" + port + "_" + host;
				String hanaInstanceIP = dbName + "_" + port + "_" + CommonUtil.getIPAddress(host);
				ps.setString(paramIndex++, hanaInstanceHost.toLowerCase());
				ps.setString(paramIndex++, hanaInstanceIP.toLowerCase());
			}
			rs = AMConnectionPool.executeQuery(ps);
			HashMap<String, Long> existingTenants = new HashMap<>();
			while (rs.next()) {
				existingTenants.put(rs.getString("INSTANCE"), rs.getLong("RESOURCEID"));
			}
			for (HashMap dbDetails : tenantDBList) {
				String dbName = (String)dbDetails.get("DB_NAME");
				String port = (String)dbDetails.get("PORT");
				String host = (String)dbDetails.get("HOST");
				String hanaInstanceHost = dbName + "_" + port + "_" + host;
				String hanaInstanceIP = dbName + "_" + port + "_" + CommonUtil.getIPAddress(host);
				long resid = -1;
				// The host form is tried before the IP form. The map keys are the stored
				// concatenations as read from the database, and they are compared here without
				// lower-casing.
				if (existingTenants.containsKey(hanaInstanceHost)) {
					resid = existingTenants.get(hanaInstanceHost).longValue();
				} else if (existingTenants.containsKey(hanaInstanceIP)) {
					resid = existingTenants.get(hanaInstanceIP).longValue();
				}
				dbDetails.put("tenantResId", resid);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logdbDC("SapHanaDataCollector :: addTenantMonitorExistsFlag() :: tenantDBList: " + tenantDBList + " :: SAP_HANA: " + this.nameToPrint + " :: Exception while adding tenant monitor exists flag :: ErrorMessage: " + e.getMessage());
			// If the query or the tagging fails, the list is returned as is; tenants not reached
			// before the failure have no tenantResId.
			return tenantDBList;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return tenantDBList;
	}

	/**
	 * Standalone entry point: connects through getConnection, lists tenants through the system
	 * collector, tags them with existing monitor ids, and closes the connection. Returns null if
	 * anything throws before the list is built.
	 */
	public ArrayList<HashMap<String, String>> discoverTenants(Properties props) {
		ArrayList<HashMap<String, String>> tenantDBList = null;
		try {
			getConnection(props);
			SapHanaMdcEUMDataCollector hanaSystemDc = new SapHanaMdcEUMDataCollector();
			tenantDBList = hanaSystemDc.getTenantForChildMonitorAddition(props, this.connection);
			tenantDBList = addTenantMonitorExistsFlag(tenantDBList);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logdbDC("SapHanaDataCollector :: discoverTenants() :: RESOURCEID: " + props.getProperty("resourceid") + " :: SAP_HANA: " + this.nameToPrint + " :: Exception while discovering tenants :: ErrorMessage: " + e.getMessage());
		}
		finally {
			try {
				if (this.connection != null) {
					this.connection.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				AMLog.logdbDC("SapHanaDataCollector :: discoverTenants() :: RESOURCEID: " + props.getProperty("resourceid") + " :: SAP_HANA: " + this.nameToPrint + " :: Error while closing connection instance :: ErrorMessage: " + ex.getMessage());
			}
		}
		return tenantDBList;
	}

	/**
	 * Emits a child resource block: a start marker, a pipe-separated header, one row per new
	 * tenant, and an end marker. For tenants that already have a monitor, it also links them under
	 * this resource when they have no parent mapping, and it rewrites their failover details when
	 * HA is on.
	 */
	public String tenantDBDiscovery(ArrayList<HashMap<String, String>> tenants, Properties props) {
		StringJoiner output = new StringJoiner("\n");
		String discoveryFilterRegex = "";
		boolean discoverFilterEnabled = true;
		long existTenantID = -1;
		try {
			discoveryFilterRegex = props.getProperty("DiscoveryFilterRegex", "");
			String header = "<--childresource SapHana starts-->\n";
			// The column order must match the values joined below. The parent's user, password,
			// timeout and failover details are copied into every child row.
			header = header.concat("Resource Name|Display Name|@Argument-host|@Argument-port|@Argument-dbUser|@Argument-dbPassword|@Argument-instance|@Argument-timeout|@Argument-HA|@Argument-failoverDetails|@Argument-allowEdit");
			// AddDB 0 turns off row output, leaving only the header and markers. AddDB 1 adds a
			// Monitor VMs column filled with false. A missing or non-numeric AddDB throws before
			// the header is added, so the method returns an empty string.
			int childDiscovery = Integer.parseInt(props.getProperty("AddDB"));
			if (childDiscovery == 0) {
				discoverFilterEnabled = false;
			} else if (childDiscovery == 1) {
				header = header.concat("|Monitor VMs").concat("\n");
			}
			output.add(header);
			// Adds parentResId to each tagged tenant before the loop reads it.
			getParentTenantMapping(tenants);
			for (HashMap<String, String> dbDetails : tenants) {
				try {
					String dbName = dbDetails.get("DB_NAME");
					String port = dbDetails.get("PORT");
					String host = dbDetails.get("HOST");
					String highAvail = String.valueOf(dbDetails.get("HA"));
					boolean isSecondary = Boolean.parseBoolean(String.valueOf(dbDetails.getOrDefault("isSecondary", "false")));
					String values = String.join("|", new String[] {
							dbName, 
							dbName, 
							host, 
							port, 
							props.getProperty("dbUser"), 
							props.getProperty("dbPassword"), 
							dbName, 
							props.getProperty("timeout"), 
							highAvail, 
							props.getProperty("failoverDetails").equals("") ? " " : props.getProperty("failoverDetails"), 
							"true"
					});
					if (dbDetails.containsKey("tenantResId")) {
						existTenantID = Long.parseLong(String.valueOf(dbDetails.get("tenantResId")));
					}
					if (discoverFilterEnabled) {
						HashMap<String, String> attributeValues = new HashMap<>();
						attributeValues.put("TENANT_DBNAME", dbName);
						attributeValues.put("TENANT_PORT", port);
						// A row is added only when there is no regex or the tenant's name and port
						// match it, no monitor exists for the tenant, and it is not a secondary.
						// Example: tenant T1 matches the regex, has tenantResId -1 and is not
						// secondary, so its row is added.
						if ((discoveryFilterRegex.equals("") || this.discoveryFilter.doesDiscoveryPatternMatches("TENANT", attributeValues)) && (existTenantID == -1L) && !isSecondary) {
							if (childDiscovery == 1) {
								values = values.concat("|").concat("false");
							}
							output.add(values);
						}
					}
					// The parent id comes from this system database's own resourceid and is
					// narrowed to int for the mapping call.
					long parentresID = Long.parseLong(props.getProperty("resourceid", "-1"));
					if (existTenantID != -1L) {
						long parentID = Long.parseLong(String.valueOf(dbDetails.get("parentResId")));
						// parentResId -1 means getParentTenantMapping found no mapping row, so the
						// existing tenant is linked under this system database.
						if (parentID == -1L) {
							(new CreateNewMo()).mapParentChildRelation((int)parentresID, (int)existTenantID);
						}
						if (highAvail.equals("true")) {
							updateFailoverHostsAndPorts(existTenantID, props.getProperty("failoverDetails"), "SapHana");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					AMLog.logdbDC("SapHanaDataCollector :: tenantDBDiscovery() :: RESOURCEID: " + props.getProperty("resourceid") + " :: SAP_HANA: " + this.nameToPrint + " :: Exception in tenant discovery :: ErrorMessage: " + e.getMessage());
				}
			}
			output.add("<--childresource SapHana ends-->\n");
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logdbDC("SapHanaDataCollector :: tenantDBDiscovery() :: RESOURCEID: " + props.getProperty("resourceid") + " :: SAP_HANA: " + this.nameToPrint + " :: Exception in tenantDBDiscovery :: ErrorMessage: " + e.getMessage());
		}
		return output.toString();
	}

	/**
	 * Looks up AM_PARENTCHILDMAPPER for every tagged tenant id and stores parentResId on each
	 * tenant map, using -1 when no mapping exists. Failures are logged and leave the maps without
	 * parentResId.
	 */
	public void getParentTenantMapping(ArrayList<HashMap<String, String>> tenantDBList) {
		try {
			// A missing tenantResId turns into the text null, which Long.valueOf rejects, so every
			// tenant must already be tagged. addTenantMonitorExistsFlag tags them, and the -1 ids
			// are included in the query.
			List<Long> tenants = tenantDBList.stream().map(dbDetails -> String.valueOf(dbDetails.get("tenantResId"))).filter(Objects::nonNull).map(id -> Long.valueOf(id.toString())).collect(Collectors.toCollection(ArrayList::new));
			ResultSet rs = null;
			PreparedStatement ps = null;
			if (tenants.size() > 0) {
				try {
					ps = AMConnectionPool.getPreparedStatement("SELECT PARENTID,CHILDID FROM AM_PARENTCHILDMAPPER WHERE CHILDID " + DBQueryUtil.getInPreparedStmt(tenants.size()));
					DBQueryUtil.setLongListInPrepStmt(ps, tenants, 1);
					rs = AMConnectionPool.executeQuery(ps);
					HashMap<Long, Long> existingTenants = new HashMap<>();
					while (rs.next()) {
						existingTenants.put(Long.valueOf(rs.getLong("CHILDID")), 
								Long.valueOf(rs.getLong("PARENTID")));
					}
					for (HashMap dbDetails : tenantDBList) {
						if (dbDetails.containsKey("tenantResId")) {
							Long tenant = Long.parseLong(dbDetails.get("tenantResId").toString());
							dbDetails.put("parentResId", existingTenants.getOrDefault(tenant, Long.valueOf(-1L)));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					AMLog.logdbDC("SapHanaDataCollector :: getParentTenantMapping() :: tenants: " + tenants + " :: SAP_HANA: " + this.nameToPrint + " :: Exception while getting parent tenant mapping :: ErrorMessage: " + e.getMessage());
				} finally {
					AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logdbDC("SapHanaDataCollector :: getParentTenantMapping :: SAP_HANA: " + this.nameToPrint + " :: Exception while getting parent tenant mapping :: ErrorMessage: " + e.getMessage());
		}
	}

	/**
	 * Connects, asks the tenant collector for failed SLT tables on that connection, and closes the
	 * connection. Returns null if anything throws first.
	 */
	public ArrayList<HashMap<String, String>> getSLTTableStatus(Properties props) {
		ArrayList<HashMap<String, String>> sltTables = null;
		try {
			getConnection(props);
			SapHanaEUMDataCollector hanaDc = new SapHanaEUMDataCollector();
			sltTables = hanaDc.getSLTFailedTables(props, this.connection);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logdbDC("SapHanaDataCollector :: getSLTTableStatus() :: RESOURCEID: " + props.getProperty("resourceid") + " :: SAP_HANA: " + this.nameToPrint + " :: Exception while fetching SLT table status :: ErrorMessage: " + e.getMessage());
		}
		finally {
			try {
				if (this.connection != null) {
					this.connection.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				AMLog.logdbDC("SapHanaDataCollector :: getSLTTableStatus() :: RESOURCEID: " + props.getProperty("resourceid") + " :: SAP_HANA: " + this.nameToPrint + " :: Error while closing connection instance :: ErrorMessage: " + ex.getMessage());
			}
		}
		return sltTables;
	}

	/**
	 * Writes failoverDetails and HA=true for one resource in the args table of the given type,
	 * SapHana or SapHanaMDC. The table name comes from the type's base id and is checked by
	 * matchTableNamePattern; the values are bound parameters. Failures are only logged.
	 */
	private void updateFailoverHostsAndPorts(long resID, String failoverDetails, String type) {
		PreparedStatement preparedStatement = null;
		try {
			String saphanaTypeId = DBUtil.getBaseId(type);
			String argsTable = AMSecurityUtil.matchTableNamePattern("AM_ARGS_" + saphanaTypeId);
			preparedStatement = AMConnectionPool.getPreparedStatement("UPDATE " + argsTable + " SET \"failoverDetails\" = ?, \"HA\" = ? WHERE RESOURCEID = ?");
			preparedStatement.setString(1, failoverDetails);
			preparedStatement.setString(2, String.valueOf("true"));
			preparedStatement.setLong(3, resID);
			AMConnectionPool.executeUpdateStmt(preparedStatement);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logdbDC("SapHanaDataCollector :: updateFailoverHostsAndPorts() :: RESOURCEID: " + resID + " :: SAP_HANA: " + this.nameToPrint + " :: Exception while updating failoverhosts :: ErrorMessage : " + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(preparedStatement);
		}
	}

	/**
	 * Returns true when host:port appears in any stored failover list of SapHanaMDC monitors, then
	 * of SapHana monitors, checked in that order. If building either table name throws, it also
	 * returns true, so getConnection refuses the add, update or test.
	 */
	private boolean isHostConfiguredAsFailover(String host, String port) {
		try {
			String saphanaMDCTypeId = DBUtil.getBaseId("SapHanaMDC");
			String argsTable = AMSecurityUtil.matchTableNamePattern("AM_ARGS_" + saphanaMDCTypeId);
			if(checkIfFailoverExistsInDB(argsTable, host, port)) {
				return true;
			}
			String saphanaTypeId = DBUtil.getBaseId("SapHana");
			argsTable = AMSecurityUtil.matchTableNamePattern("AM_ARGS_" + saphanaTypeId);
			if(checkIfFailoverExistsInDB(argsTable, host, port)) {
				return true;
			}
			return false;
		} catch (Exception e) {
			AMLog.logdbDC("SapHanaDataCollector :: isHostConfiguredAsFailover() :: SAP_HANA: " + this.nameToPrint + " :: Exception while fetching failoverhosts from DB :: ErrorMessage: " + e.getMessage());
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Scans the failoverDetails of every row, splits each on commas, and looks for an exact
	 * host:port entry. Example: host h2 and port 30015 match a row holding "h1:30015,h2:30015",
	 * but not "h2:30016" or "H2:30015". Query errors give false.
	 */
	private boolean checkIfFailoverExistsInDB(String argsTable, String host, String port) {
		PreparedStatement preparedStatement = null;
		ResultSet rs = null;
		String hostPort = host + srColDelimiter + port;
		try {
			preparedStatement = AMConnectionPool.getPreparedStatement("SELECT \"failoverDetails\" FROM " + argsTable);
			rs = AMConnectionPool.executeQuery(preparedStatement);
			while (rs.next()) {
				String failoverDetails = rs.getString("FAILOVERDETAILS");
				ArrayList<String> failoverHostsList = new ArrayList<>(Arrays.asList(failoverDetails.split(srRowDelimiter)));
				if(failoverHostsList.contains(hostPort)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logdbDC("SapHanaDataCollector :: checkIfFailoverExistsInDB() :: SAP_HANA: " + this.nameToPrint + " :: Exception while fetching failoverhosts from DB :: ErrorMessage: " + e.getMessage());			
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, preparedStatement);
		}
		return false;
	}
}
