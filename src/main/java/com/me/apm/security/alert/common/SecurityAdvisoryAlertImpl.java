/*
 * Keeps one security advisory subscription (organisation, contact mails, phone, country, state) in
 * AM_SECURITY_ADVISORY_SUBSCRIPTION and a per-address status table, AM_SECURITY_ADVISORY_MAILIDS,
 * and mirrors both in two in-memory maps. processData reloads from the database, normalises the
 * form input and uploads it through ECSecurityAlertContact. On a success reply it either inserts
 * everything, when the reloaded cache is empty, or compares the input with the cache and writes
 * only the changed columns plus added and dropped addresses. The mail map ties each address to a
 * status, "Pending" until updateMailCurrentStatus changes it, and getPendingMails feeds the email
 * verification scheduler. That scheduler is created on first insert or at startup, and rescheduled
 * when addresses are added. Loading from the database merges into the maps without clearing them,
 * so only getSecurityAdvisoryData starts from empty maps.
 */
package com.me.apm.security.alert.common;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.me.apm.server.audit.AuditUtil;
import com.zoho.me.security.alert.bean.ECSecurityAlertDataHandler;
import com.zoho.me.security.alert.common.Config;
import com.zoho.me.security.alert.common.ec.AlertCommonECData;
import com.zoho.me.security.alert.common.ec.ECSecurityAlertContact;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class SecurityAdvisoryAlertImpl implements ECSecurityAlertDataHandler {

    /**
     * Keys are orgName, phoneNo, country, state, primaryMailVerificationStatus (set after the
     * first add) and mailIds. The mailIds value is the raw MAILIDS string from the subscription
     * row until it is replaced by a map of address to status, so its type depends on which method
     * wrote it last.
     */
    public Map<String, Object> securityAdvisoryCache = new ConcurrentHashMap();
    /**
     * Address to status, for example "Pending" for a newly added address; the same map object is
     * also stored under "mailIds" in securityAdvisoryCache by checkAndUpdateCacheData and
     * updateSecurityAdvisoryCache.
     */
    public Map<String, String> securityAdvisoryMailCache = new ConcurrentHashMap();
    private static SecurityAdvisoryAlertImpl alertImpl = null;
    public static boolean timerRunning = false;
    /**
     * Maps the dataMap keys to the subscription table's column names; addNewValuesToDB builds its
     * SET clause from this, so it must hold every key that checkAndUpdateCacheData can put in
     * updatedFields.
     */
    private static Map<String, String> tableData = new HashMap<>();

    /**
     * Fills the static column mapping; the constructor is public, so an instance made here rather
     * than through getInstance has its own two caches, separate from the singleton's.
     */
    public SecurityAdvisoryAlertImpl() {
        tableData.put("orgName", "ORGNAME");
        tableData.put("mailIds", "MAILIDS");
        tableData.put("phoneNo", "PHONENUMBER");
        tableData.put("country", "COUNTRY");
        tableData.put("state", "STATE");
    }

    /**
     * Synchronized so concurrent first callers create only one shared instance.
     */
    public static synchronized SecurityAdvisoryAlertImpl getInstance() {
        if (alertImpl == null) {
            alertImpl = new SecurityAdvisoryAlertImpl();
        }
        return alertImpl;
    }

    @Override
    public AlertCommonECData getCommanData() {

        try {
            String prodName = "Applications Manager";
            AMLog.info("SecurityAdvisoryAlertImpl.getCommonData :: Current productname :: " + prodName);

            AlertCommonECData adl = new AlertCommonECData(prodName);

            return adl;

        } catch (Exception ex) {
            AMLog.debug("SecurityAdvisoryAlertImpl.getCommonData :: Exception at getCommonData while fetching productname :: " + ex);
            return null;
        }
    }

    @Override
    public boolean allowUserToUpdate(HttpServletRequest request) {

        return true;
    }

    @Override
    public Properties getProxy() {

        Properties proxyDetails = new Properties();
        try {
            Properties prop = ProxyUtil.getProxyProps();
            if (prop == null || prop.isEmpty()) {
                AMLog.info("SecurityAdvisoryAlertImpl.getProxy() :: Proxy not configured");

            } else {
                proxyDetails = prop;
                AMLog.info("SecurityAdvisoryAlertImpl.getProxy() :: Proxy details fetched properly.");
            }
        } catch (Exception ex) {
            AMLog.debug("SecurityAdvisoryAlertImpl.getProxy() :: Exception while getting proxy details",ex);
        }
        return proxyDetails;
    }

    @Override
    public HashMap processData(HashMap<String, Object> dataMap) {
        AMLog.info("SecurityAdvisoryAlertImpl.processData :: Processing security advisory data");
        boolean isSDDataAdd = true; // to check whether sd data was added insted of updated
        HashMap<String, Object> toRet = new HashMap<>();
        try {
            // Reloading first makes the add/update choice below reflect what the database holds,
            // not only what this instance cached earlier.
            loadSecurityAdvisoryDataFromDB(); // to load latest updated data from db
            // An empty cache after the reload means no subscription row or mail rows were found,
            // so the insert path is taken; otherwise the diff-and-update path runs. The flag also
            // picks "addition" or "updation" in the failure message.
            isSDDataAdd = securityAdvisoryCache.isEmpty();
            String responseMsg = "";

            // Null or empty input skips the upload and every write and still reports success, with
            // the empty-value message.
            if (dataMap !=null && !dataMap.isEmpty()) {
                AlertCommonECData acd = getCommanData();

                if (dataMap.get("orgName") != null) {
                    acd.setOrgName(String.valueOf(dataMap.get("orgName")));
                }

                if (dataMap.get("mailIds") != null) {
                    String[] mailIds = String.valueOf(dataMap.get("mailIds")).split(",");
                    Set<String> set = Arrays.stream(mailIds).map(String::trim).map(String::toLowerCase).collect(Collectors.toCollection(LinkedHashSet::new));
                    String uniqueMails =  String.join(",", set);
                    dataMap.put("mailIds",uniqueMails);
                    acd.setContacts(uniqueMails);
                }

                if (dataMap.get("phoneNo") != null) {
                    acd.setTelephone(String.valueOf(dataMap.get("phoneNo")));
                }

                String country = String.valueOf(dataMap.get("country"));
                if (country != null) {
                    acd.setCountry(country);
                }

                String state = String.valueOf(dataMap.get("state"));
                if (state != null) {
                    acd.setState(state);
                }
                // A United States entry with an empty state is rejected before any upload; the
                // exception reaches the catch below and yields a failure result.
                if (country.equals("United States") && (state == null || state.equals(""))){
                    throw new Exception("For United States, State field is mandatory");
                }

                ECSecurityAlertContact scu = new ECSecurityAlertContact();
                // The reply decides everything after this: only a "msg" of "success" leads to
                // database writes.
                JSONObject res = scu.uploadContactInfo(acd);

                // Three reply cases: "success" is kept as responseMsg; "error" or a missing "msg"
                // throws, with any "reason" appended; any other "msg" value throws nothing and
                // leaves responseMsg empty, which leads to the failure branch further down.
                if(res.has("msg") && res.getString("msg").equalsIgnoreCase("success")){

                    responseMsg =  res.getString("msg");
                } else if(res.has("msg") && res.getString("msg").equalsIgnoreCase("error")) {

                    String reason =  res.has("reason") ? res.getString("reason") : "";
                    AMLog.debug("SecurityAdvisoryAlertImpl.processData :: Exception while processing security advisory data to the creator. Reason : "+reason);
                    throw new Exception("Exception while processing security advisory data to the creator. Reason "+reason);
                } else if(!res.has("msg")) {
                    AMLog.debug("SecurityAdvisoryAlertImpl.processData :: Exception while processing security advisory data to the creator");
                    throw new Exception("Exception while processing security advisory data to the creator");
                }
                AMLog.debug("SecurityAdvisoryAlertImpl.processData :: Security Advisory data added successfully to the creator :: responseMsg :: "+responseMsg );
                AMLog.info("SecurityAdvisoryAlertImpl.processData :: isSDDataAdd :: "+ isSDDataAdd);

                if (responseMsg.equalsIgnoreCase("success")) {
                    if (isSDDataAdd) {
                        // Insert path: subscription row, mail rows and cache are written, then the
                        // verification timer is started for the new Pending addresses.
                        addSecurityAdvisoryDataToDB(dataMap); // added because if data is null in cache, insert the data in db instead of update
                        startEmailVerificationScheduler();
                        toRet.put("responseMsg", "success");
                        toRet.put("responseContent", FormatUtil.getString("am.webclient.security.advisory.data.success",new String[]{"added"}));
                    } else {
                        // Update path: only changed fields and mail differences are written, and
                        // the caches are refreshed.
                        checkAndUpdateCacheData(dataMap);
                        toRet.put("responseMsg", "success");
                        toRet.put("responseContent",FormatUtil.getString("am.webclient.security.advisory.data.success",new String[]{"updated"}));
                    }
                } else {
                    // responseMsg is still the empty string here, because only a success reply
                    // assigns it.
                    toRet.put("responseMsg", responseMsg);
                    if (isSDDataAdd)
                        toRet.put("responseContent", FormatUtil.getString("am.webclient.security.advisory.data.failure",new String[]{"addition"}));
                    else
                        toRet.put("responseContent", FormatUtil.getString("am.webclient.security.advisory.data.failure",new String[]{"updation"}));
                }
            } else {
                toRet.put("responseMsg", "success");
                toRet.put("responseContent", FormatUtil.getString("am.webclient.webToken.emptyValueServlet",new String[]{"Security Advisory Subscription Data"}));
            }

            // The live cache map itself is returned, not a copy, so later changes to the cache are
            // visible through this result.
            toRet.put("subscription_data", securityAdvisoryCache);
        } catch (Exception e) {
            // Covers the state check, upload errors and database errors. If the initial reload
            // throws, isSDDataAdd keeps its starting value true, so the message says "addition".
            AMLog.debug("SecurityAdvisoryAlertImpl.processData() :: Exception while processing security advisory data. :: ", e);
            toRet.put("responseMsg", "failure");
            if (isSDDataAdd) {
                toRet.put("responseContent", FormatUtil.getString("am.webclient.security.advisory.data.failure",new String[]{"addition "}) + " Exception : " + e.getMessage());
            } else {
                toRet.put("responseContent", FormatUtil.getString("am.webclient.security.advisory.data.failure",new String[]{"updation "}) + " Exception : " + e.getMessage());
            }
            toRet.put("subscription_data", new HashMap());
        }
        return toRet;
    }

    public HashMap<String, Object> getSecurityAdvisoryData() {
        AMLog.info("SecurityAdvisoryAlertImpl.getSecurityAdvisoryData :: Fetching security advisory data");
        HashMap<String, Object> toRet = new HashMap<>();
        try {
            // New maps replace the old ones, so data removed from the database does not linger.
            // Results handed out earlier keep pointing at the old maps.
            securityAdvisoryCache = new ConcurrentHashMap<>(); // reset both the caches to load fresh data
            securityAdvisoryMailCache = new ConcurrentHashMap<>();
            loadSecurityAdvisoryDataFromDB();
            toRet.put("subscription_data", securityAdvisoryCache);
            toRet.put("responseMsg", "success");
        } catch (Exception e) {
            AMLog.debug("SecurityAdvisoryAlertImpl.getSecurityAdvisoryData :: Exception while getting security advisory data");
            toRet.put("subscription_data", new HashMap());
            toRet.put("responseMsg", "failure");
        }
        return toRet;
    }

    /**
     * Compares the input with the cache field by field, collects changed field keys, addresses to
     * insert and addresses to delete, writes them, reloads, and audits. Errors are wrapped and
     * rethrown so processData reports failure.
     */
    private void checkAndUpdateCacheData(HashMap dataMap) throws Exception {
        AMLog.info("SecurityAdvisoryAlertImpl.checkAndUpdateCacheData :: Checking and updating the values in cache");
        // Holds dataMap keys such as "orgName", which addNewValuesToDB maps to columns through
        // tableData.
        List updatedFields = new ArrayList<>();
        List newMails = new ArrayList<>();
        // Number of addresses in the submitted list; it stays 0 when the list is null or empty,
        // and the audit text below depends on it.
        int mailIdCount = 0;
        try {
            // Only a non-null value that differs from the cached one counts as a change; a null
            // input field leaves the stored value as it is.
            if (dataMap.get("orgName") != null && !dataMap.get("orgName").equals(securityAdvisoryCache.get("orgName"))) {
                securityAdvisoryCache.put("orgName", (String) dataMap.get("orgName"));
                AMLog.info("SecurityAdvisoryAlertImpl.checkAndUpdateCacheData :: Updating orgName to " + dataMap.get("orgName"));
                updatedFields.add("orgName");
            }

            // Starts as every cached address; addresses still present in the new list are taken
            // out below, leaving only the ones to delete.
            ArrayList mailsToBeRemoved = new ArrayList<>(securityAdvisoryMailCache.keySet()); // to remove the detached secondary mailids which are not in the textfield
            if (dataMap.get("mailIds") != null && !dataMap.get("mailIds").equals("")) {
                AMLog.info("SecurityAdvisoryAlertImpl.checkAndUpdateCacheData :: Updating mailIds.");
                String newMailIds = (String)dataMap.get("mailIds");
                Map currentMailIdsMap = (Map)securityAdvisoryCache.get("mailIds");
                // Compares joined strings, so the same addresses in a different order from the
                // map's key iteration also count as a change and cause the MAILIDS column to be
                // rewritten.
                String currentMailIds = currentMailIdsMap != null ? String.join(",",currentMailIdsMap.keySet()) : "";
                if(!newMailIds.equals(currentMailIds)){
                    updatedFields.add("mailIds");
               AMLog.debug("SecurityAdvisoryAlertImpl.checkAndUpdateCacheData :: Secondary mail IDs changed, marking for database update");
            }
                String[] mailIds = String.valueOf(dataMap.get("mailIds")).split(",");
                mailIdCount = mailIds.length;
                List currentMailList = new ArrayList<>();
                for (int i = 0; i < mailIds.length; i++) {
                    currentMailList.add(mailIds[i]);
                    // Example: cache {a: Opt-in, b: Pending}, input "a,c". mailsToBeRemoved starts
                    // as [a, b]. a is already cached and skipped. c is added as Pending and, not
                    // being in mailsToBeRemoved, goes to newMails. After removeAll the list is
                    // [b], so b is dropped, and the cache ends as {a: Opt-in, c: Pending}.
                    if (!securityAdvisoryMailCache.containsKey(mailIds[i])) {
                        securityAdvisoryMailCache.put(mailIds[i], "Pending");
                        if (mailsToBeRemoved.contains(mailIds[i])) { // if its an already existing mailid, just ignore. else it adds a new mail
                            mailsToBeRemoved.remove(mailIds[i]);
                        } else
                            newMails.add(mailIds[i]);
                    }
                }
                // Drops every address that is still submitted, whether or not it was already
                // cached.
                mailsToBeRemoved.removeAll(currentMailList);
                mailsToBeRemoved.forEach((mail) -> {
                    securityAdvisoryMailCache.remove(mail);
                }); // to remove the unwanted items from the cache

                // Only newly added addresses restart the verification timer; init_time is in
                // hours, so a value of 24 gives 24 * 60 * 60 * 1000 = 86,400,000 ms.
                if(newMails.size() != 0) {
                    Properties secalertprop = Config.getInstance().getConfig();
                    long period = (Long.parseLong(secalertprop.getProperty("init_time"))) * 60 * 60 * 1000;
                    EmailVerificationScheduler scheduler = new EmailVerificationScheduler();
                    scheduler.rescheduleEmailVerificationSchedule(period);
                }
            } else if (dataMap.get("mailIds") == null || dataMap.get("mailIds").equals("")) {
                AMLog.info("SecurityAdvisoryAlertImpl.checkAndUpdateCacheData :: Removing all mailIds as it is null.");
                Map currentMailIdsMap = (Map)securityAdvisoryCache.get("mailIds");
                String currentMailIds = "";
                if(currentMailIdsMap != null){
                    currentMailIds = String.join(",",currentMailIdsMap.keySet());
                }
                // The MAILIDS column is marked for update only if addresses were cached before;
                // clearing an already empty list changes no column.
                if (currentMailIds != null && !currentMailIds.equals("")) {
                    updatedFields.add("mailIds");
                    AMLog.info("SecurityAdvisoryAlertImpl.checkAndUpdateCacheData :: Clearing secondary mail IDs, marking for database update");
                }
                securityAdvisoryMailCache.clear();
            }

            if (dataMap.get("phoneNo") != null && !dataMap.get("phoneNo").equals(securityAdvisoryCache.get("phoneNo"))) {
                securityAdvisoryCache.put("phoneNo", (String) dataMap.get("phoneNo"));
                AMLog.info("SecurityAdvisoryAlertImpl.checkAndUpdateCacheData :: Updating phoneNo to " + dataMap.get("phoneNo"));
                updatedFields.add("phoneNo");
            }

            if (dataMap.get("country") != null && !dataMap.get("country").equals(securityAdvisoryCache.get("country"))) {
                securityAdvisoryCache.put("country", (String) dataMap.get("country"));
                AMLog.info("SecurityAdvisoryAlertImpl.checkAndUpdateCacheData :: Updating country to " + dataMap.get("country"));
                updatedFields.add("country");
            }

            if (dataMap.get("state") != null && !dataMap.get("state").equals(securityAdvisoryCache.get("state"))) {
                securityAdvisoryCache.put("state", (String) dataMap.get("state"));
                AMLog.info("SecurityAdvisoryAlertImpl.checkAndUpdateCacheData :: Updating state to " + dataMap.get("state"));
                updatedFields.add("state");
            }

            // The database is written before the reload, so the reload below reads the new values
            // back into the cache.
            addNewValuesToDB(updatedFields, dataMap, newMails, mailsToBeRemoved);
            // The reload first stores the MAILIDS string under "mailIds", then a copy of the mail
            // map if any mail rows exist; the next line replaces either with the live mail map.
            loadSecurityAdvisoryDataFromDB();

            securityAdvisoryCache.put("mailIds", securityAdvisoryMailCache); // adding the updated secondary mails data to the cache
            AMLog.info("SecurityAdvisoryAlertImpl.checkAndUpdateCacheData :: Values updated to the DB and cache");
            AMLog.info("SecurityAdvisoryAlertImpl.checkAndUpdateCacheData ::  securityAdvisoryCache "+securityAdvisoryCache);
            AMLog.info("SecurityAdvisoryAlertImpl.checkAndUpdateCacheData ::  securityAdvisoryMailCache "+securityAdvisoryMailCache);
            AuditUtil audit = new AuditUtil();
            // Audit text example: with 1 address and mailIds changed the first argument is " with
            // 1 email address"; with 0 addresses, or 1 unchanged, it is "". With 3 addresses it is
            // " with 3 email addresses" whether or not the list changed.
            if(mailIdCount <= 1) {
                audit.addChangestoAudit(340, 0L, "am.auditlog.update_subscription", new String[]{updatedFields.contains("mailIds") && mailIdCount > 0 ? " with " + String.valueOf(mailIdCount) + " email address" : "", updatedFields.toString()}, System.currentTimeMillis());
            }
            else if(mailIdCount > 1) {
                audit.addChangestoAudit(340, 0L, "am.auditlog.update_subscription", new String[]{" with " + String.valueOf(mailIdCount) + " email addresses", updatedFields.toString()}, System.currentTimeMillis());
            }
        } catch (Exception e) {
            AMLog.debug("SecurityAdvisoryAlertImpl.checkAndUpdateCacheData :: Exception occurred while updating fields in cache :: " + e.getMessage());
            // Wrapped so the caller's single catch turns it into a failure response.
            throw new Exception(e);
        }
    }

    private void startEmailVerificationScheduler() {
        AMLog.debug("SecurityAdvisoryAlertImpl.startEmailVerificationScheduler called");
        EmailVerificationScheduler scheduler = new EmailVerificationScheduler();
        Properties secalertprop = Config.getInstance().getConfig();
        // Long.parseLong throws NumberFormatException for a missing or non-numeric init_time; that
        // exception reaches the caller, and startScheduler catches it.
        long period = (Long.parseLong(secalertprop.getProperty("init_time"))) * 60 * 60 * 1000; // init_time is in hours
        scheduler.createEmailVerificationSchedule(period);
    }

    /**
     * Inserts the subscription row with the comma-joined addresses, then one row per address that
     * is not opted in and Pending, then mirrors the data into the cache and audits the add. Errors
     * are wrapped and rethrown.
     */
    private void addSecurityAdvisoryDataToDB(HashMap dataMap) throws Exception {
        AMLog.info("SecurityAdvisoryAlertImpl.startEmailVerificationScheduler :: Adding security advisory subscription data to DB");
        PreparedStatement ps = null;
        int mailIdCount = 0;
        try {
            String insertSQL = "INSERT INTO AM_SECURITY_ADVISORY_SUBSCRIPTION (ORGNAME, MAILIDS, PHONENUMBER, COUNTRY, STATE) VALUES (?, ?, ?, ?, ?) ;";
            ps = AMConnectionPool.getPreparedStatement(insertSQL);

            ps.setString(1, (String) dataMap.get("orgName"));
            ps.setString(2, (String) dataMap.get("mailIds"));
            ps.setString(3, (String) dataMap.get("phoneNo"));
            ps.setString(4, (String) dataMap.get("country"));
            ps.setString(5, (String) dataMap.get("state"));
            AMConnectionPool.executeUpdateStmt(ps);
            // The first statement is closed here because the variable is reused for the mail
            // insert; the finally block closes only the second one.
            AMConnectionPool.closePreparedStatement(ps);

            String insertMailSQL = "INSERT INTO AM_SECURITY_ADVISORY_MAILIDS (MAILID, ISDOUBLEOPTEDIN, CURRENTSTATUS) VALUES (?, ?, ?)";
            ps = AMConnectionPool.getPreparedStatement(insertMailSQL);
            Object mailIdsObj = dataMap.get("mailIds");
            // An empty or null list adds no rows, but the batch is still executed with nothing in
            // it.
            if (mailIdsObj != null && !mailIdsObj.toString().isEmpty()) {
                String[] mailsArr = mailIdsObj.toString().split(",");
                mailIdCount = mailsArr.length;
                for (String mail : mailsArr) {
                    ps.setString(1, mail);
                    ps.setBoolean(2, false);
                    ps.setString(3, "Pending");
                    ps.addBatch();
                }
            }
            AMConnectionPool.executeBatch(ps);
            AMLog.debug("SecurityAdvisoryAlertImpl.startEmailVerificationScheduler :: Adding security advisory subscription data added to DB successfully");
            // The cache is updated only after both inserts succeed.
            updateSecurityAdvisoryCache(dataMap);
            AuditUtil audit = new AuditUtil();
            // No audit entry is written when no addresses were given.
            if(mailIdCount == 1) {
                audit.addChangestoAudit(339, 0L, "am.auditlog.add_subscription",new String[]{String.valueOf(mailIdCount) + " email address"}, System.currentTimeMillis());
            }
            else if(mailIdCount > 1){
                audit.addChangestoAudit(339, 0L, "am.auditlog.add_subscription", new String[]{String.valueOf(mailIdCount) + " email addresses"}, System.currentTimeMillis());
            }
        } catch (Exception e) {
            AMLog.debug("SecurityAdvisoryAlertImpl.addSecurityAdvisoryDataToDB() :: Exception while adding security advisory subscription data to DB", e);
            throw new Exception(e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);

        }
    }

    /**
     * Copies non-null input into the cache. Each address not yet present is added as Pending, and
     * known addresses keep their status. An empty map is guaranteed under "mailIds", and the
     * primary address status is set to Pending.
     */
    private void updateSecurityAdvisoryCache(HashMap dataMap) throws Exception {
        AMLog.info("SecurityAdvisoryAlertImpl.updateSecurityAdvisoryCache :: Updating securityAdvisoryCache");
        try {
            if (dataMap != null && !dataMap.isEmpty()) {
                if (dataMap.get("orgName") != null) {
                    securityAdvisoryCache.put("orgName", (String) dataMap.get("orgName"));
                }
                if (dataMap.get("mailIds") != null && !dataMap.get("mailIds").equals("")) {
                    String[] mailIds = String.valueOf(dataMap.get("mailIds")).split(",");
                    for (int i = 0; i < mailIds.length; i++) {
                        if (!securityAdvisoryMailCache.containsKey(mailIds[i])) {
                            securityAdvisoryMailCache.put(mailIds[i], "Pending");
                        }
                    }
                    // The live mail map is stored, not a copy, so later status updates show up
                    // through the main cache.
                    securityAdvisoryCache.put("mailIds", securityAdvisoryMailCache);
                }
                // Without any addresses, an empty map is stored so readers of "mailIds" always
                // find a map after the first add.
                if (!securityAdvisoryCache.containsKey("mailIds")) { // added to put the mail data to the cache
                    securityAdvisoryCache.put("mailIds", new HashMap<>()); // adding it as empty cache while adding first SD data.
                }
                if (dataMap.get("phoneNo") != null) {
                    securityAdvisoryCache.put("phoneNo", (String) dataMap.get("phoneNo"));
                }
                if (dataMap.get("country") != null) {
                    securityAdvisoryCache.put("country", (String) dataMap.get("country"));
                }
                 if (dataMap.get("state") != null) {
                    securityAdvisoryCache.put("state", (String) dataMap.get("state"));
                }
                securityAdvisoryCache.put("primaryMailVerificationStatus", "Pending");
            }

            AMLog.info("SecurityAdvisoryAlertImpl.updateSecurityAdvisoryCache :: securityAdvisoryCache updated");
            AMLog.info("SecurityAdvisoryAlertImpl.updateSecurityAdvisoryCache :: securityAdvisoryCache "+securityAdvisoryCache);
            AMLog.info("SecurityAdvisoryAlertImpl.updateSecurityAdvisoryCache :: securityAdvisoryMailCache "+securityAdvisoryMailCache);
        } catch (Exception e) {
            AMLog.debug("SecurityAdvisoryAlertImpl.updateSecurityAdvisoryCache :: Exception while updating security advisory cache :: " + e.getMessage());
            throw new Exception(e);
        }
    }

    /**
     * Merges into the caches and never removes entries, so only getSecurityAdvisoryData starts
     * from empty maps. Each subscription row overwrites the same keys, so with several rows the
     * last one read wins. Errors are wrapped and rethrown.
     */
    private  void loadSecurityAdvisoryDataFromDB() throws Exception {
        AMLog.info("SecurityAdvisoryAlertImpl.loadSecurityAdvisoryDataFromDB :: Loading values from DB for cache");
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT * FROM AM_SECURITY_ADVISORY_SUBSCRIPTION");
            while (rs.next()) {
                putIfNotNull("orgName", rs.getString("ORGNAME"));
                putIfNotNull("mailIds", rs.getString("MAILIDS"));
                putIfNotNull("phoneNo", rs.getString("PHONENUMBER"));
                putIfNotNull("country", rs.getString("COUNTRY"));
                putIfNotNull("state", rs.getString("STATE"));
            }
            // Closed before the variable is reused for the second query; the finally block closes
            // the second result set, or whichever was open when an error occurred.
            AMConnectionPool.closeResultSet(rs);

            rs = AMConnectionPool.executeQueryStmt("SELECT * FROM AM_SECURITY_ADVISORY_MAILIDS");
            boolean hasEntry = false;
            while (rs.next()) {
                hasEntry = true;
                securityAdvisoryMailCache.put(rs.getString("MAILID"), rs.getString("CURRENTSTATUS"));
            }
            // Without mail rows, "mailIds" keeps the raw MAILIDS string stored above, or is left
            // absent when that column is null.
            if (hasEntry) { // check if secondarymails in db
                // A copy is stored, so later changes to the mail map do not appear here until
                // checkAndUpdateCacheData puts the live map back.
                securityAdvisoryCache.put("mailIds", new HashMap<>(securityAdvisoryMailCache));
            }
            AMLog.info("SecurityAdvisoryAlertImpl.loadSecurityAdvisoryDataFromDB :: Values loaded from DB to cache");
        } catch (Exception e) {
            AMLog.debug("SecurityAdvisoryAlertImpl.loadSecurityAdvisoryDataFromDB :: Exception occurred while loading cache from DB ", e);
            throw new Exception(e);
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    private void putIfNotNull(String key, String value) {
        // A null column leaves any value already cached under that key unchanged instead of
        // erasing it.
        if (value != null) {
            securityAdvisoryCache.put(key, value);
        }
    }

    //fetching all the pending mails in secondary mail cache
    public List<String> getPendingMails() {
        // Iterates the live ConcurrentHashMap, whose iteration does not throw on concurrent status
        // updates but may or may not reflect them; addresses with an empty status are treated the
        // same as Pending.
        AMLog.debug("SecurityAdvisoryAlertImpl.getPendingMails :: Fetching list of mailIds with current status - Pending ");
        List list = new ArrayList();
        try {
            for (Map.Entry<String, String> entry : securityAdvisoryMailCache.entrySet()) {
                if (entry.getValue().equals("Pending") || entry.getValue().isEmpty()) {
                    list.add(entry.getKey()); // adding all the pending or empty-status secondarymails to list
                }
            }
        } catch (Exception e) {
            AMLog.debug("SecurityAdvisoryAlertImpl.getPendingMails() :: Exception occurred while fetching pending mails fro security advisory", e);
        }
        return list;
    }

    public void updateMailCurrentStatus(String mailId, String currentStatus) {
        // The database is written first, but updateMailStatustoDB logs and swallows its own
        // errors, so the cache entry is set whatever the database outcome. An address not yet
        // cached is added.
        AMLog.info("SecurityAdvisoryAlertImpl.updateMailCurrentStatusToDB :: Updating mail current status to cache");
        try {
            updateMailStatustoDB(mailId, currentStatus);
            securityAdvisoryMailCache.put(mailId, currentStatus);
            AMLog.info("SecurityAdvisoryAlertImpl.updateMailCurrentStatus :: Updated current mail status to cache");
        } catch (Exception e) {
            AMLog.debug("SecurityAdvisoryAlertImpl.updateMailCurrentStatus :: Exception occurred while updating mail status in cache :: ", e);
        }
    }

    public void updateMailStatustoDB(String mailId, String currentStatus) {
        AMLog.info("SecurityAdvisoryAlertImpl.updateMailStatustoDB :: Updating current status of mailID");
        PreparedStatement ps = null;
        try {
            // No address filter is applied beyond MAILID, so every row with that address gets the
            // new status.
            String updateSQL = "UPDATE AM_SECURITY_ADVISORY_MAILIDS SET CURRENTSTATUS = ?";
            // Matches "Opt-in" ignoring case; that status also sets ISDOUBLEOPTEDIN to true, which
            // moves the MAILID placeholder from position 2 to 3.
            if (currentStatus.equalsIgnoreCase("Opt-in")) {
                updateSQL += ", ISDOUBLEOPTEDIN = ?";
            }
            updateSQL += " WHERE MAILID = ?";
            ps = AMConnectionPool.getPreparedStatement(updateSQL);
            ps.setString(1, currentStatus);
            if (currentStatus.equalsIgnoreCase("Opt-in")) {
                ps.setBoolean(2, true);
                ps.setString(3, mailId);
            } else
                ps.setString(2, mailId);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            AMLog.debug("SecurityAdvisoryAlertImpl.updateMailStatustoDB :: Exception occurred while updating mail status to DB", e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Builds one UPDATE from the changed fields, then applies mail row changes. Example:
     * updatedFields [orgName, phoneNo] gives "UPDATE AM_SECURITY_ADVISORY_SUBSCRIPTION SET ORGNAME
     * = ?, PHONENUMBER = ?" with the two dataMap values bound in the same order.
     */
    private void addNewValuesToDB(List<String> updatedFields, HashMap dataMap, List newMails, List mailsToBeRemoved) throws Exception {
        AMLog.debug("SecurityAdvisoryAlertImpl.addNewValuesToDB :: Updating new values to DB :: updatedFields :: " + updatedFields);
        PreparedStatement ps = null;
        try {
            if (updatedFields != null && !updatedFields.isEmpty()) {
                StringBuilder updateSQL = new StringBuilder("UPDATE AM_SECURITY_ADVISORY_SUBSCRIPTION SET ");
                List<Object> params = new ArrayList<>();

                for (int i = 0; i < updatedFields.size(); i++) {
                    if (i > 0) {
                        updateSQL.append(", ");
                    }
                    // Each column name comes from tableData and is passed through
                    // AMSecurityUtil.matchColumnNamePattern before being appended, since column
                    // names cannot be bound as parameters.
                    String columnName = tableData.get(updatedFields.get(i));
                    updateSQL.append(AMSecurityUtil.matchColumnNamePattern(columnName)).append(" = ?");
                    // For mailIds this binds the normalised comma-joined string, keeping the
                    // MAILIDS column in step with the mail table.
                    params.add(dataMap.get(updatedFields.get(i)));
                }

                ps = AMConnectionPool.getPreparedStatement(updateSQL.toString());

                for (int i = 0; i < params.size(); i++) {
                    ps.setObject(i + 1, params.get(i));
                }

                // The statement has no WHERE clause, so it applies to every row in the
                // subscription table.
                AMConnectionPool.executeUpdateStmt(ps);
            }
            // The mail table is touched only when checkAndUpdateCacheData found addresses to add
            // or drop, independently of updatedFields.
            if (newMails.size() > 0 || mailsToBeRemoved.size() > 0) { // updating the secondarymail data
                updateMailDataToDB(newMails, mailsToBeRemoved);
            }

            AMLog.info("SecurityAdvisoryAlertImpl.addNewValuesToDB :: Updated new values to DB");
        } catch (Exception e) {
            AMLog.debug("SecurityAdvisoryAlertImpl.addNewValuesToDB :: Exception occurred while updating new values to DB", e);
            throw new Exception(e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }

    }


    /**
     * Deletes dropped addresses, then inserts new ones as not opted in and Pending. Deleting first
     * means an address in both lists would end up inserted. Errors are wrapped and rethrown.
     */
    private void updateMailDataToDB(List newMails, List mailsToBeRemoved) throws Exception {
        AMLog.info("SecurityAdvisoryAlertImpl.updateMailDataToDB :: Updating secondary mail to DB");
        PreparedStatement ps = null;
        try {
            if(mailsToBeRemoved.size() > 0) {
                // DBQueryUtil.getInPreparedStmt supplies the IN clause for as many placeholders as
                // there are addresses; the loop binds them from index 1 in list order.
                String deleteSQL = "DELETE FROM AM_SECURITY_ADVISORY_MAILIDS WHERE MAILID " + DBQueryUtil.getInPreparedStmt(mailsToBeRemoved.size());
                ps = AMConnectionPool.getPreparedStatement(deleteSQL);
                for (int i = 0; i < mailsToBeRemoved.size(); i++) {
                    ps.setString(i + 1, (String) mailsToBeRemoved.get(i));
                }
                AMConnectionPool.executeUpdateStmt(ps);
                // Closed before the variable is reused for the insert statement.
                AMConnectionPool.closePreparedStatement(ps);
            }
            if (newMails.size() > 0) {
                String insertSql = "INSERT INTO AM_SECURITY_ADVISORY_MAILIDS (MAILID, ISDOUBLEOPTEDIN, CURRENTSTATUS) VALUES (?, ?, ?)";
                ps = AMConnectionPool.getPreparedStatement(insertSql);

                for (int i = 0; i < newMails.size(); i++) {
                    ps.setString(1, newMails.get(i).toString());
                    ps.setBoolean(2, false);
                    ps.setString(3, "Pending");
                    ps.addBatch();
                }
                AMConnectionPool.executeBatch(ps);

            }
            AMLog.info("SecurityAdvisoryAlertImpl.updateMailDataToDB :: Updated secondary mail to DB");
        } catch (Exception e) {
            AMLog.debug("SecurityAdvisoryAlertImpl.updateMailStatustoDB :: Exception occurred while updating secondary mails to DB", e);
            throw new Exception(e);
        } finally {
            AMConnectionPool.closeStatement(ps);
        }
    }

    /**
     * Loads the caches only if they are still empty, then starts the verification timer only when
     * at least one address is Pending or has an empty status. Errors, including a bad init_time,
     * are logged and not rethrown.
     */
    public void startScheduler() {
        AMLog.debug("SecurityAdvisoryAlertImpl.startScheduler :: SDScheduler starting in the startup");
        try{
            if (securityAdvisoryCache.isEmpty()) {
                loadSecurityAdvisoryDataFromDB();
            }
            List<String> pendingMails = getPendingMails();
            AMLog.debug("SecurityAdvisoryAlertImpl.startScheduler :: Pending email count for security advisory :: "+pendingMails.size());

            if (pendingMails.size() != 0) {
                AMLog.debug("SecurityAdvisoryAlertImpl.startScheduler :: Starting the SD Email scheduler at startup as there is some pending mails in SD");
                startEmailVerificationScheduler();

            }
        }catch (Exception e){
            AMLog.debug("SecurityAdvisoryAlertImpl.startScheduler :: Exception occurred while starting the scheduler :: ", e);
        }
    }

}
