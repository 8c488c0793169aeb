/*
 * Keeps the connection settings for an SDP help-desk integration in static fields, loads them
 * lazily from database tables and exposes them through one shared instance that is created on
 * first use. Construction runs init, which reads SERVICEDESK_RESTAPI and falls back to
 * FEED_LOGIN_PARAMS through getSDeskInfo, loads the admin API key and, outside It360 mode, creates
 * a default close action. The getters for host info, URL and REST key return the cached value once
 * it is set and otherwise query the database. saveSDPConfig replaces the stored REST row and
 * refreshes the caches. removeSdpConfigurationWithTickets clears the integration tables, audits
 * the removal, stops the sync job and resets the cached connection state and the shared instance.
 */
package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.extprod.notification.AddOnsNotificationUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.SDPIntegUtil;
import com.adventnet.appmanager.util.UserUtil;
import com.me.apm.fault.actions.util.ActionsUtil;
import com.me.apm.server.audit.AuditUtil;
import com.me.helpdesk.scheduler.CMDBActivityManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.joor.Reflect;

public class SDPIntegConfig {

    private static final Logger LOGGER = Logger.getLogger("CONSOLE-AGENT");

    /**
     * Set true when FEED_URL holds the feed row, when SERVICEDESK_RESTAPI holds a row, or after
     * saveSDPConfig; only removal clears it.
     */
    private static volatile boolean isSDPConfigured = false;

    /**
     * Protocol, host and port. Null means not yet loaded. An empty Properties means the lookup
     * found no row, and getSDeskInfo keeps returning it without querying again.
     */
    private static Properties sdInfo;

    /**
     * URL built by getSDPUrl. Setting it to null forces a rebuild, which saveSDPConfig and removal
     * rely on after the host changes.
     */
    private static String sdpUrl = null;
    /**
     * True only once a SERVICEDESK_RESTAPI row was found or saved; it switches getSDeskInfo to
     * read that table.
     */
    private static boolean isRestApiEnabled = false;
    private static String sdpRestApiKey = null;
    /**
     * Loaded once per process; removal does not clear it.
     */
    private static String adminApiKey = null;

    /**
     * Removal sets this to null, so the next getInstance builds a new instance and runs init
     * again.
     */
    private static SDPIntegConfig sdpIntegConfig = null;

    /**
     * Mirrors the global config value "useSDPV3". It is read only when a REST row exists and is
     * written through setUseV3Api.
     */
    private static boolean useV3Api = false;

    /**
     * Held per instance, so the new instance made after removal fetches the version again.
     */
    private Long sdpVersion = null;

    /**
     * The constructor's init loads the flags, host info and keys before the first caller receives
     * the instance.
     */
    public static SDPIntegConfig getInstance() {
        if (sdpIntegConfig == null) {
            sdpIntegConfig = new SDPIntegConfig();
        }
        return sdpIntegConfig;
    }

    private SDPIntegConfig() {
        init();
    }

    /**
     * updateSdpConfig runs first so that the configured and REST flags are set before anything
     * reads them.
     */
    public void init() {
        updateSdpConfig();
        getAdminRestApiKey();
        if (!Constants.isIt360) {
            SDPIntegUtil.createDefaultCloseAction();
        }
        LOGGER.log(Level.FINE, "SDPIntegConfig initialised");
    }

    /**
     * Runs two lookups in order: the FEED_URL row only marks SDP as configured, and the
     * SERVICEDESK_RESTAPI row, when present, fills the key, host info and V3 flag. Exceptions are
     * printed and leave the flags as they were.
     */
    private void updateSdpConfig() {
        ResultSet rs = null;
        try {
            String query = "SELECT FEED_NAME from FEED_URL WHERE FEED_NAME='"+Constants.serviceDeskPlus+"'";
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                isSDPConfigured = true;
            }
            // The first result set must be closed here because rs is reused for the second query
            // and the finally block closes only that one.
            AMConnectionPool.closeStatement(rs);

            // The key is decoded in SQL and aliased to APIKEY so that getString("APIKEY") finds
            // it.
            query = "SELECT PROTOCOL,HOST,PORT,"+DBQueryUtil.decodeToString("APIKEY")+" as APIKEY from SERVICEDESK_RESTAPI";
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                isRestApiEnabled = true;
                isSDPConfigured = true;
                sdpRestApiKey = rs.getString("APIKEY");
                sdInfo = new Properties();
                sdInfo.setProperty("protocol", rs.getString("PROTOCOL"));
                sdInfo.setProperty("host", rs.getString("HOST"));
                sdInfo.setProperty("port", rs.getString("PORT"));
                useV3Api = DBUtil.getGlobalConfigValueasBoolean("useSDPV3");
            } else {
			    // Without a REST row, host info comes from the feed login table; if sdInfo was
			    // already loaded, that call keeps it.
			    getSDeskInfo();               
            }
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    public boolean isSDPConfigured() {
        return isSDPConfigured;
    }

    public boolean isRestApiEnabled() {
        return isRestApiEnabled;
    }

    /**
     * On the first call, asks UserUtil for the key of user "admin". A null result is not cached as
     * a value, so later calls ask again.
     */
    public String getAdminRestApiKey() {
        if(adminApiKey != null) {
            return adminApiKey;
        } else {
            String apiKeyQuery = UserUtil.getAPIKeyForUser("admin");
            adminApiKey = apiKeyQuery;
        }
        return adminApiKey;
    }

    /**
     * Reads SERVICEDESK_RESTAPI when isRestApiEnabled is true, otherwise the FEED_LOGIN_PARAMS row
     * for 'ServiceDeskPlus'. sdInfo is assigned before the query runs, so a failed or empty lookup
     * leaves an empty Properties cached until save or removal resets it.
     */
    public Properties getSDeskInfo() {
        if (sdInfo != null) {
            return sdInfo;
        }
        sdInfo = new Properties();
        final String query = "select PROTOCOL, HOST, PORT from FEED_LOGIN_PARAMS where PRODUCT_NAME = 'ServiceDeskPlus'";
        String query1 = query;
        if(isRestApiEnabled) {
            query1 = "select PROTOCOL, HOST, PORT from SERVICEDESK_RESTAPI";
        }
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query1);
            if (rs.next()) {
                // Columns are read by position, so the select lists must keep the order PROTOCOL,
                // HOST, PORT.
                sdInfo.setProperty("protocol", rs.getString(1));
                sdInfo.setProperty("host", rs.getString(2));
                sdInfo.setProperty("port", rs.getString(3));
            }
        } catch (Exception exp) {
            AMLog.debug("Exceptions while retrieving service desk params");
            exp.printStackTrace();
        }
        finally {
            AMConnectionPool.closeStatement(rs);
        }
        return sdInfo;
    }

    public String getSDPUrl() {
        if (sdpUrl != null) {
            return sdpUrl;
        }
        try {
            Properties sdpHostInfo = getSDeskInfo();
            // When the cached info is empty, updateSdpConfig refills sdInfo only if a REST row now
            // exists. Otherwise getProperty returns null, the StringBuilder constructor throws
            // NullPointerException, the exception is printed, and null is returned.
            if (sdpHostInfo.isEmpty()) {
                updateSdpConfig();
                sdpHostInfo = sdInfo;
            }
            final StringBuilder sdpUrlBuilder = new StringBuilder(sdpHostInfo.getProperty("protocol"));
            sdpUrlBuilder.append("://")
                    .append(sdpHostInfo.getProperty("host"))
                    .append(":")
                    .append(sdpHostInfo.getProperty("port"));
            sdpUrl = sdpUrlBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sdpUrl;
    }

    /**
     * Updates only the in-memory key; the database row is left unchanged.
     */
    public void setSdpRestApiKey(String apiKey) {
        sdpRestApiKey = apiKey;
    }

    /**
     * Loads the decoded key on first use; it stays null while SERVICEDESK_RESTAPI is empty.
     */
    public String getSdpRestApiKey() {
        if (sdpRestApiKey != null) {
            return sdpRestApiKey;
        }
        ResultSet apiRs = null;
        try {
            String apiKeyQuery = "SELECT "+DBQueryUtil.decodeToString("APIKEY")+" as APIKEY from SERVICEDESK_RESTAPI";
            apiRs = AMConnectionPool.executeQueryStmt(apiKeyQuery);
            if (apiRs.next()) {
                sdpRestApiKey = apiRs.getString("APIKEY");
            }
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(apiRs);
        }
        return sdpRestApiKey;
    }


    /**
     * Ticket action data is also removed only when deleteSDPTickets is exactly "true". Returns
     * false if any step up to the help-desk notification throws; a failure to stop the job does
     * not count.
     */
    public static boolean removeSdpConfigurationWithTickets(final String deleteSDPTickets) {
        Statement s = null;
        boolean toReturn = true;
        String productName = AddOnsNotificationUtil.Product.SDP.toString();
        // Chosen before isMspDesk is deleted further down, so the final notification still names
        // the product that was integrated.
        String hdProductName = DBUtil.getGlobalConfigValueasBoolean("isMspDesk") ? "ServiceDesk Plus-MSP" : "ServiceDesk Plus"; // No I18n
        try {
            s = AMConnectionPool.getConnection().createStatement();
            s.addBatch("TRUNCATE TABLE SERVICEDESK_CONFIG");	//No I18n
            s.addBatch("TRUNCATE TABLE AM_CMDB_RELATIONSHIPS");	//No I18n
            s.addBatch("TRUNCATE TABLE AM_CMDB_CI");	//No I18n
            s.addBatch("TRUNCATE TABLE SERVICEDESK_RESTAPI");	//No I18n
            s.addBatch("DELETE FROM FEED_URL WHERE FEED_NAME='ServiceDeskPlus'");	//No I18n
            s.addBatch("DELETE FROM FEED_LOGIN_PARAMS WHERE PRODUCT_NAME='ServiceDeskPlus'");	//No I18n
            s.addBatch("DELETE FROM ADDONPRODUCTS_URL WHERE PRODUCT_NAME='ServiceDesk'"); //NO I18N
            AMLog.logCiSync("Truncating CMDB_TYPE_DETAILS and CMDB_FIELDS tables during delete SDP Integ");
            s.addBatch("TRUNCATE TABLE CMDB_TYPE_DETAILS");	//No I18n
            s.addBatch("TRUNCATE TABLE CMDB_FIELDS");	//No I18n
            if ("true".equals(deleteSDPTickets)) {
                // These four deletes remove rows that depend on action profiles of types 17 and 6.
                // The profiles themselves are deleted after the batch, because these subqueries
                // select from them.
                s.addBatch("DELETE FROM AM_EMAILACTION WHERE ID IN (SELECT ID FROM AM_ACTIONPROFILE WHERE TYPE=17 OR TYPE=6)");	//No I18n
                s.addBatch("DELETE FROM SDP_WORKORDERID WHERE ACTIONID IN (SELECT ID FROM AM_ACTIONPROFILE WHERE TYPE=17 OR TYPE=6)");	//No I18n
                s.addBatch("DELETE FROM AM_ATTRIBUTEACTIONMAPPER WHERE ACTIONID IN (SELECT ID FROM AM_ACTIONPROFILE WHERE TYPE=17 OR TYPE=6)");		//No I18n
                s.addBatch("DELETE FROM AM_SDESK_TICKET_DETAILS WHERE ID IN (SELECT ID FROM AM_ACTIONPROFILE WHERE TYPE=17 OR TYPE=6)");	//No I18n
            }
            s.addBatch("UPDATE AM_HD_SETTINGS SET VALUE='false' where TYPE=1 and ID=1");	//No I18n

            // If the batch throws SQLException, every later step is skipped, including the audit,
            // stopping the job and resetting the caches.
            s.executeBatch();
            s.clearBatch();

            // Audit the add-on product deletion.
            final AuditUtil au = new AuditUtil();
            AMLog.debug("DBUtil.getGlobalConfigValueasBoolean(\"isMspDesk\"):"+DBUtil.getGlobalConfigValueasBoolean("isMspDesk")); //NO I18N
            // The MSP branch is taken when either the global flag or isDeleteMspDesk is true.
            // productName is switched here so that the matching add-on notification is deleted.
            if (DBUtil.getGlobalConfigValueasBoolean("isMspDesk") || AddOnsNotificationUtil.isDeleteMspDesk()) { //NO I18N
                productName = AddOnsNotificationUtil.Product.MSPDESK.toString();
                au.addChangestoAudit(131, 0, //NO I18N
                        "am.webclient.addonDeletion.audit.deleteProduct.message", //NO I18N
                        new String[]{FormatUtil.getString("am.extprod.mspdesk")},
                        System.currentTimeMillis());
            } else {
                au.addChangestoAudit(131, 0,//NO I18N
                        "am.webclient.addonDeletion.audit.deleteProduct.message", //NO I18N
                        new String[]{FormatUtil.getString("am.webclient.admin.consent.SDPTICKET.title")}, //NO I18N
                        System.currentTimeMillis());
            }
            // Delete the ticket actions and audit it.
            if ("true".equals(deleteSDPTickets)) {
            	AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ACTIONPROFILE WHERE TYPE=17 OR TYPE=6");	//No I18n
            	if (DBUtil.getGlobalConfigValueasBoolean("isMspDesk") || AddOnsNotificationUtil.isDeleteMspDesk()) { //NO I18N
                    au.addChangestoAudit(134, 0,//NO I18N
                            "am.webclient.addonDeletion.audit.deleteTickectActions.message", //NO I18N
                            new String[]{FormatUtil.getString("am.extprod.mspdesk")},
                            System.currentTimeMillis());
                } else {
                     au.addChangestoAudit(132, 0,//NO I18N
                            "am.webclient.addonDeletion.audit.deleteTickectActions.message", //NO I18N
                             new String[]{FormatUtil.getString("am.webclient.admin.consent.SDPTICKET.title")}, //NO I18N
                            System.currentTimeMillis());
                }
            }
            // The job name depends on useV3Api, so it must be read before setUseV3Api(false)
            // below.
            String monitorTask = "HDMonitorTask"; //No I18n
            if(isUseV3Api()) {
                monitorTask = "SDPV3MonitorTask";
            }

            // Wrapped separately so that a failure to stop the job is logged and cleanup
            // continues.
            try {
                CMDBActivityManager.stopJob(monitorTask);
            }
            catch(Exception e) {
                AMLog.warning("Exception occured while stopping job from while deleting SDP integration - ",e);
            }

            // sdInfo and sdpUrl are reset here so no cached values survive removal.
            sdInfo = null;
            sdpUrl = null;
            isSDPConfigured = false;
            isRestApiEnabled = false;
            sdpRestApiKey = null;
            // Callers that still hold the old instance keep its cached sdpVersion.
            sdpIntegConfig = null; 
            // These global flags are reset so that a later integration starts from the defaults.
            DBUtil.insertOrUpdateGlobalConfigValue("isSdpIntegVer147AndAbove","false");
            DBUtil.insertOrUpdateGlobalConfigValue("isSdpIntegV3CMDB","false");
            AMLog.debug("Setting useSDPV3 as false before proceeding");
            setUseV3Api(false);
            DBUtil.deleteGlobalConfigValue("isMspDesk");
            DBUtil.deleteGlobalConfigValue("CISYNC.XML.VERSION");
            AMLog.debug("Before calling deleteAddOnsNotification - SDPIntegConfig - product: "+productName); //NO I18N
            AddOnsNotificationUtil.deleteAddOnsNotification(productName);
            ActionsUtil.pushDeleteSuccessHelpDeskNotification(hdProductName);
        } catch (SQLException e) {
            e.printStackTrace();
            AMLog.debug("Exception in executing queries:" + e.getMessage());
            toReturn = false;
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Exception in removing SDP:" + e.getMessage());
            toReturn = false;
        } finally {
            try {
                if (s != null) {
                    s.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return toReturn;
    }

    /**
     * Keeps a single REST row by deleting any existing row before inserting. The key placeholder
     * is wrapped by DBQueryUtil.encode. A non-numeric port makes Integer.parseInt throw, which is
     * printed, and the caches are left unchanged.
     */
    public void saveSDPConfig(Properties sdpConfig) {
        String insertQuery = "insert into SERVICEDESK_RESTAPI (APIKEY,PROTOCOL,HOST,PORT) values ("+DBQueryUtil.encode("?")+",?,?,?)";
        String selectQuery = "select APIKEY from SERVICEDESK_RESTAPI";
        String deleteQuery = "delete from SERVICEDESK_RESTAPI";
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(selectQuery);
            if (rs.next()) {
                AMConnectionPool.executeUpdateStmt(deleteQuery);
            }
            ps = AMConnectionPool.getPreparedStatement(insertQuery);
            ps.setString(1, sdpConfig.getProperty("restApiKey"));
            ps.setString(2, sdpConfig.getProperty("protocol"));
            ps.setString(3, sdpConfig.getProperty("host"));
            ps.setInt(4, Integer.parseInt(sdpConfig.getProperty("port")));
            ps.executeUpdate();

            isRestApiEnabled = true;
            isSDPConfigured = true;
            sdpRestApiKey = sdpConfig.getProperty("restApiKey");
            sdInfo = new Properties();
            sdInfo.setProperty("protocol", sdpConfig.getProperty("protocol"));
            sdInfo.setProperty("host", sdpConfig.getProperty("host"));
            sdInfo.setProperty("port", sdpConfig.getProperty("port"));
            // Cleared so that the next getSDPUrl rebuilds the URL from the new host info.
            sdpUrl = null;

            final String useSDPV3 = sdpConfig.getProperty("useSDPV3");
            // A missing value, or any value other than "true" in any case, gives false.
            final boolean isSDPV3 = Boolean.parseBoolean(useSDPV3);
            setUseV3Api(isSDPV3);

        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    public static boolean isUseV3Api() {
        return useV3Api;
    }

    /**
     * The value is written to config first. If that write fails, the error is printed and the
     * in-memory flag is still updated.
     */
    public static void setUseV3Api(boolean useV3Api) {
        try {
            DBUtil.insertOrUpdateGlobalConfigValue("useSDPV3", String.valueOf(useV3Api)); // No I18N
        } catch(Exception e) {
            e.printStackTrace();
        }
        SDPIntegConfig.useV3Api = useV3Api;
    }

    /**
     * Fetched only while SDP is configured, by reflectively calling getVersionFromSDP on the named
     * class. On failure a warning is logged and null is returned, so the next call tries again.
     */
    public Long getSdpVersion() {
        if (sdpVersion == null && isSDPConfigured) {
            try {
                final Long sdpVersion = Reflect.on("com.me.apm.cmdb.APMHelpDeskUtil").call("getVersionFromSDP").get();
                setSdpVersion(sdpVersion);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Error while fetching SDP version", e);
            }
        }
        return sdpVersion;
    }

    public synchronized void setSdpVersion(Long sdpVersion) {
        this.sdpVersion = sdpVersion;
    }

    /**
     * True only for a known version of 14900 or above: 14900 gives true, 14810 gives false, and a
     * null version gives false.
     */
    public boolean showMandatoryFields() {
        boolean showMandatoryFields = false;
        Long sdpVersion = getSdpVersion();
        if (sdpVersion != null && sdpVersion >= 14900) {
            showMandatoryFields = true;
        }
        return showMandatoryFields;
    }
}
