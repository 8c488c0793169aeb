/*
 * Stores and reads the CP plugin data through SQL over AMConnectionPool. That data covers plugin
 * settings and their key/value details, PAM resources and their accounts, the links from MOIDs to
 * resources and from accounts to modules, sync task history, the sync schedule, stored keys and
 * the last connection test result. Account passwords, secured detail values and the auth token
 * pass through CPEncryptDecryptUtil when written and read. Lookups mostly go from a MOID through
 * PAMResourceMapping to PAMResources, then PAMAccounts, then PAMAccountsMapping, and getPassword
 * adds a module mapping the first time a module reads an account. Most methods catch their own
 * exceptions, print them and return an empty, null or default result, so callers usually see a
 * failure as missing data; updatePAMAccount is the one that rethrows.
 */
package com.me.cp;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.me.cp.pojo.CPSchedule;
import com.me.cp.pojo.CPSettings;
import com.me.cp.pojo.PAMAccount;
import com.me.cp.pojo.PAMAccountMapping;
import com.me.cp.pojo.PAMResource;
import com.me.cp.pojo.PAMSyncAccount;
import com.me.cp.pojo.PAMSyncResource;
import com.me.cp.pojo.PAMSyncTaskInfo;
import com.me.cp.pojo.PAMTestConnectionResult;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Holds no instance state beyond the two static query strings. Each method opens its own
 * statements from AMConnectionPool and closes them in a finally block or a try-with-resources.
 * Rows in different tables are tied together only by the ids these methods copy between them:
 * CPSettings.ID into CPDetails.CP_ID, RESOURCE_ID across the PAM tables, and SYNC_RES_ID from sync
 * accounts to sync resources.
 */
public class CPNMSDBHandler implements CPDBHandler {

    /**
     * Parameters run ID, protocol, service name, host, port, enabled flag, and configureCPSettings
     * binds indexes 1 to 6 in that order, so a column change here needs the matching change there.
     */
    public static String insertCPSettingsQuery = "INSERT INTO CPSettings (ID, PROTOCOL, SERVICE_NAME, SERVER_HOSTNAME, SERVER_PORT, IS_ENABLED) VALUES (?, ?, ?, ?, ?, ?)";
    /**
     * Run once per details entry as part of a batch; CP_ID must equal the ID just inserted into
     * CPSettings, because updateCPSettings matches detail rows by CP_ID.
     */
    public static String insertCPDetailsQuery = "INSERT INTO CPDetails (CP_ID,KEY_NAME,VALUE,IS_SECURED) VALUES (?,?,?,?)";

    /**
     * Used to add CP details
     * @param cp_settings -  plugin parameters
     */
    public void configureCPSettings(CPSettings cp_settings) {
        // Stays -1 if anything before the id lookup throws; the catch then ends the method with
        // nothing inserted.
        long id = -1;
        PreparedStatement ps = null;
        PreparedStatement ps2 = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(insertCPSettingsQuery);
            ps2 = AMConnectionPool.getPreparedStatement(insertCPDetailsQuery);
            // The key is drawn before the insert and reused as CP_ID for every details row below,
            // which ties those rows to this settings row.
            id = DBQueryUtil.getLongIncrementedID("CPSettings", "ID");
            ps.setLong(1, id);
            ps.setString(2, cp_settings.getProtocol());
            ps.setString(3, cp_settings.getServiceName());
            ps.setString(4, cp_settings.getServerName());
            ps.setInt(5, cp_settings.getServerPort());
            ps.setBoolean(6, cp_settings.isEnabled());
            AMConnectionPool.executeUpdateStmt(ps);
            // Each element is cast to HashMap and read for "key", "value" and an optional Boolean
            // "is_secured"; a missing flag counts as false and the value is then stored as given.
            // A null or empty list skips the batch, leaving a settings row with no details.
            List details = cp_settings.getAdditionalDetailsList();
            if(details != null && details.size() > 0) {
                for (int i = 0; i < details.size(); i++) {
                    HashMap detail_map = (HashMap) details.get(i);
                    boolean is_secured = detail_map.get("is_secured") != null ? (Boolean) detail_map.get("is_secured") : false;
                    String value = (String) detail_map.get("value");
                    ps2.setLong(1, id);
                    ps2.setString(2, (String) detail_map.get("key"));
                    // Only secured values are encrypted; getCPSettings decrypts them again only
                    // when its caller asks for secured values.
                    ps2.setString(3, is_secured ? CPEncryptDecryptUtil.getInstance().encrypt(value) : value);//Added encryption for password
                    ps2.setBoolean(4, is_secured);
                    ps2.addBatch();
                }
                // The batch runs once after the loop. If binding any entry throws, no details row
                // is written, while the settings row inserted above is already stored.
                AMConnectionPool.executeBatch(ps2);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }finally {
            AMConnectionPool.closePreparedStatement(ps);
            AMConnectionPool.closePreparedStatement(ps2);
        }
    }

    /**
     * Used to update CP details
     * @param cp_settings - plugin parameters
     */
    public void updateCPSettings(CPSettings cp_settings) {
        PreparedStatement cpSettingsUpdateStmt = null;
        ResultSet rs = null;
        try {
            // Only the first ID returned is used. With no CPSettings row the call becomes
            // configureCPSettings and returns, so this method acts as insert-or-update.
            rs = AMConnectionPool.executeQueryStmt("SELECT ID FROM CPSettings");
            long id = -1;
            if (rs.next()) {
                id = rs.getLong("ID");
            } else {
                configureCPSettings(cp_settings);
                return;
            }
            // The update targets that single ID, and the details below are matched on the same
            // CP_ID.
            String cpSettingsUpdateQuery = "UPDATE CPSettings SET PROTOCOL=?, SERVICE_NAME=?, SERVER_HOSTNAME=?, SERVER_PORT=?, IS_ENABLED=? WHERE ID=?";
            cpSettingsUpdateStmt = AMConnectionPool.getPreparedStatement(cpSettingsUpdateQuery);
            cpSettingsUpdateStmt.setString(1, cp_settings.getProtocol());
            cpSettingsUpdateStmt.setString(2, cp_settings.getServiceName());
            cpSettingsUpdateStmt.setString(3, cp_settings.getServerName());
            cpSettingsUpdateStmt.setInt(4, cp_settings.getServerPort());
            cpSettingsUpdateStmt.setBoolean(5, cp_settings.isEnabled());
            cpSettingsUpdateStmt.setLong(6, id);
            AMConnectionPool.executeUpdateStmt(cpSettingsUpdateStmt);
            // Each entry has its own try, so a failure on one key is printed and the loop goes on
            // to the next key.
            List<Map<String, Object>> details = cp_settings.getAdditionalDetailsList();
            for (Map<String, Object> detail_map : details) {
                PreparedStatement cpDetailsUpdateStmt = null;
                ResultSet cpDetailsResult = null;
                PreparedStatement cpDetailsStmt = null;
                PreparedStatement cpDetailsInsertStmt = null;
                try {
                    String value = (String) detail_map.get("value");
                    String keyname = (String) detail_map.get("key");
                    cpDetailsStmt = AMConnectionPool.getPreparedStatement("SELECT * FROM CPDetails WHERE CP_ID=? AND KEY_NAME=?");
                    // Executing query to check  if entry exists in CPDetails table for keyname
                    cpDetailsStmt.setLong(1, id);
                    cpDetailsStmt.setString(2, keyname);
                    cpDetailsResult = AMConnectionPool.executeQuery(cpDetailsStmt);
                    // If entry exists, update the value field; Otherwise, create a new entry with the provided keyname and value
                    if(cpDetailsResult.next()) {
                        // For an existing row the stored IS_SECURED flag decides whether to
                        // encrypt; any is_secured in the incoming map is ignored on this path. A
                        // null incoming value leaves the stored value untouched for both kinds of
                        // key.
                        boolean is_secured = cpDetailsResult.getBoolean("IS_SECURED");
                        // Below if loop is to handle if the value is null
                        if ( value != null ) {
                            if (is_secured) {
                                // Configure password default value should not be updated if the user did not modify it
                                if (!"not_to_display".equals(value)) {
                                    // getCPSettings(false) hands out "not_to_display" in place of
                                    // each secured value. When that placeholder comes back
                                    // unchanged, the stored ciphertext is kept. Example: a secured
                                    // key posted back as "not_to_display" causes no update, while
                                    // any other value is encrypted and replaces the stored one.
                                    String cpDetailsUpdateQuery = "UPDATE CPDetails SET VALUE=? WHERE CP_ID=? AND KEY_NAME=?";
                                    cpDetailsUpdateStmt = AMConnectionPool.getPreparedStatement(cpDetailsUpdateQuery);
                                    cpDetailsUpdateStmt.setString(1, CPEncryptDecryptUtil.getInstance().encrypt(value)); // Encrypting the password
                                    cpDetailsUpdateStmt.setLong(2, id);
                                    cpDetailsUpdateStmt.setString(3, keyname);
                                    AMConnectionPool.executeUpdateStmt(cpDetailsUpdateStmt);
                                }
                            } else {
                                // Plain keys are overwritten with the incoming value as given,
                                // even when it equals the stored one.
                                String cpDetailsUpdateQuery = "UPDATE CPDetails SET VALUE=? WHERE CP_ID=? AND KEY_NAME=?";
                                cpDetailsUpdateStmt = AMConnectionPool.getPreparedStatement(cpDetailsUpdateQuery);
                                cpDetailsUpdateStmt.setString(1, value);
                                cpDetailsUpdateStmt.setLong(2, id);
                                cpDetailsUpdateStmt.setString(3, keyname);
                                AMConnectionPool.executeUpdateStmt(cpDetailsUpdateStmt);
                            }
                        }
                    } else {
                        // For a key that has no row yet, the secured flag is read from the
                        // incoming map under "is_secured", as configureCPSettings reads it, or
                        // else under "IS_SECURED".
                        Object secured_flag = detail_map.get("is_secured") != null ? detail_map.get("is_secured") : detail_map.get("IS_SECURED");
                        // A missing flag means false, so the new row is stored in clear text.
                        boolean is_secured = secured_flag != null ? (boolean) secured_flag : false;
                        String cpDetailsInsertQuery = "INSERT INTO CPDetails (CP_ID, KEY_NAME, VALUE, IS_SECURED) VALUES (?, ?, ?, ?)";
                        cpDetailsInsertStmt = AMConnectionPool.getPreparedStatement(cpDetailsInsertQuery);
                        cpDetailsInsertStmt.setLong(1, id);
                        cpDetailsInsertStmt.setString(2, keyname);
                        cpDetailsInsertStmt.setString(3, is_secured ? CPEncryptDecryptUtil.getInstance().encrypt(value) : value);
                        cpDetailsInsertStmt.setBoolean(4, is_secured);
                        AMConnectionPool.executeUpdateStmt(cpDetailsInsertStmt);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // The per-key statements are closed in this inner finally, so they do not pile
                    // up across loop iterations.
                    AMConnectionPool.closeResultSetandPrepStmt(cpDetailsResult, cpDetailsStmt);
                    AMConnectionPool.closePreparedStatement(cpDetailsUpdateStmt);
                    AMConnectionPool.closePreparedStatement(cpDetailsInsertStmt);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the ID lookup and the settings update statement; when the method returned
            // early through configureCPSettings, the update statement was never created.
            AMConnectionPool.closeResultSetandPrepStmt(rs, cpSettingsUpdateStmt);
        }
    }

    /**
     * Used to delete CP settings along with PAM resources and sync data
     */
    public void deleteCPSettings(){
        // Clears every row of the settings, details, PAM resource, account, account mapping and
        // sync tables. PAMResourceMapping, CPKeys, CPSyncSchedule and CPConnectionStatus are left
        // as they are. All eight deletes share one try, so if one fails, the tables after it keep
        // their rows.
        try{
            AMConnectionPool.executeUpdateStmt("DELETE FROM CPSettings");
            AMConnectionPool.executeUpdateStmt("DELETE FROM CPDetails");
            AMConnectionPool.executeUpdateStmt("DELETE FROM PAMResources");
            AMConnectionPool.executeUpdateStmt("DELETE FROM PAMAccountsMapping");
            AMConnectionPool.executeUpdateStmt("DELETE FROM PAMAccounts");
            AMConnectionPool.executeUpdateStmt("DELETE FROM PAMSyncResources");
            AMConnectionPool.executeUpdateStmt("DELETE FROM PAMSyncTask");
            AMConnectionPool.executeUpdateStmt("DELETE FROM PAMSyncAccounts");
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Used to enable PAM Plugin
     *
     * @throws Exception
     */
    public void enableCP() throws Exception {
        try{
            // IS_ENABLED is written as the string 'true' on every CPSettings row, the same literal
            // isCPEnabled filters on. Errors are printed and swallowed, so the declared Exception
            // does not reach the caller from here.
            AMConnectionPool.executeUpdateStmt("UPDATE CPSettings set IS_ENABLED = 'true'");
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Used to disable PAM Plugin
     *
     * @throws Exception
     */
    public void disableCP() throws Exception {
        try{
            // Counterpart of enableCP; with no CPSettings row the update affects zero rows.
            AMConnectionPool.executeUpdateStmt("UPDATE CPSettings set IS_ENABLED = 'false'");
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Used to check if PAM Plugin is configured or not
     *
     * @return boolean
     * @throws Exception
     */
    public boolean isCPConfigured() throws Exception {
        try{
            // Any CPSettings row counts as configured. The lambda resource is declared after rs,
            // so try-with-resources closes it first, which calls
            // AMConnectionPool.closeStatement(rs) before rs itself is closed.
            try (ResultSet rs = AMConnectionPool.executeQueryStmt("SELECT ID FROM CPSettings"); AutoCloseable giveBack = () -> AMConnectionPool.closeStatement(rs)) {
                if (rs.next()) {
                    return true;
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
        // Reached when the table is empty or the query failed, so a database error reads as not
        // configured.
        return false;
    }

    /**
     * Used to check if PAM Plugin is enabled or not
     *
     * @return boolean
     * @throws Exception
     */
    public boolean isCPEnabled() throws Exception {
        try{
            // Only rows whose IS_ENABLED equals the string 'true' count, which is the value
            // enableCP writes.
            try (ResultSet rs = AMConnectionPool.executeQueryStmt("SELECT ID FROM CPSettings WHERE IS_ENABLED='true'"); AutoCloseable giveBack = () -> AMConnectionPool.closeStatement(rs)) {
                if (rs.next()) {
                    return true;
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the decrypted password of the account and maps the account to the module if not yet mapped
     * @param moid
     * @param user_name
     * @param module
     * @return decrypted password, or empty string if not found
     * @throws Exception
     */
    public String getPassword(Long moid, String user_name, String module) throws Exception {
        // Starts as "" so that a missing account or any failure returns an empty string rather
        // than null.
        String password = "";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Joins the MOID to its mapped resources and their accounts. When several resources
            // mapped to the MOID hold the same account name, only the first row returned is used.
            String query = "SELECT PAMAccounts.PASSWORD, PAMAccounts.ACCOUNT_ID, PAMResources.RESOURCE_ID FROM PAMResources " +
                    "INNER JOIN PAMResourceMapping ON PAMResources.RESOURCE_ID = PAMResourceMapping.RESOURCE_ID " +
                    "INNER JOIN PAMAccounts ON PAMResources.RESOURCE_ID = PAMAccounts.RESOURCE_ID " +
                    "WHERE PAMResourceMapping.MOID = ? AND PAMAccounts.ACCOUNT_NAME = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, moid);
            ps.setString(2, user_name);
            rs = AMConnectionPool.executeQuery(ps);
            if(rs.next()) {
                String account_id = rs.getString("ACCOUNT_ID");
                Long resource_id = rs.getLong("RESOURCE_ID");
                password = rs.getString("PASSWORD");
                // Stored passwords are ciphertext; decrypt gives "" for a null or empty column.
                password = decrypt(password);
                // Module mappings are added lazily on the first password read for a module. If the
                // account's module list lacks this module, a PAMAccountsMapping row is inserted.
                // Example: the first call for module M inserts a row, and a second call for M
                // finds it and inserts nothing.
                List<String> modules = getAccountModules(account_id);
                if (!modules.contains(module)) {
                    // Insert PAMAccountMapping
                    // reaching here means there is no entry added
                    PAMAccountMapping account_mapping = new PAMAccountMapping();
                    account_mapping.setResource_id(resource_id);
                    account_mapping.setModue(module);
                    // addAccountModuleMapping reads only the resource id, the account id and the
                    // module from this object; the name and password set here stay in memory.
                    PAMAccount pam_account = new PAMAccount(resource_id, account_id, user_name, password);
                    account_mapping.setAccount(pam_account);
                    addAccountModuleMapping(account_mapping);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return password;
    }

    /**
     * Returns every account name on every resource mapped to the MOID, one entry per row in
     * database order. An unknown MOID or a failure gives an empty list.
     */
    public List<String> getUserNames(Long moid) throws Exception {
        List<String> user_names = new ArrayList<String>();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String query = "SELECT PAMAccounts.ACCOUNT_NAME FROM PAMResources " +
                    "INNER JOIN PAMResourceMapping ON PAMResources.RESOURCE_ID = PAMResourceMapping.RESOURCE_ID " +
                    "INNER JOIN PAMAccounts ON PAMResources.RESOURCE_ID = PAMAccounts.RESOURCE_ID " +
                    "WHERE PAMResourceMapping.MOID = ?";
            stmt = AMConnectionPool.getPreparedStatement(query);
            stmt.setLong(1, moid);
            rs = AMConnectionPool.executeQuery(stmt);
            while(rs.next()) {
                user_names.add(rs.getString("ACCOUNT_NAME"));
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, stmt);
        }
        return user_names;
    }

    public String getDomainName(Long id) throws Exception {
        return "";
    }

    /**
     * Writes a resource in three steps. First the PAMResources row, then one PAMAccounts row per
     * account in a single batch, then a PAMResourceMapping row when a positive MOID is set.
     * RESOURCE_ID comes from the caller's object, not from an id generator, and NO_OF_ACCOUNTS is
     * the size of its account list. Failures are logged and printed, and the same object is
     * returned either way.
     */
    public PAMResource addNewPAMResource(PAMResource pam_resource) throws Exception {
        PreparedStatement stmt = null;
        try {
            List<PAMAccount> pam_accounts = pam_resource.getPamAccounts();
            // First, insert a new record into the PAMResources table
            long resourceid = pam_resource.getId();
            String insertResourceQuery = "INSERT INTO PAMResources (RESOURCE_ID, RESOURCE_NAME, RESOURCE_TYPE, NO_OF_ACCOUNTS, LAST_UPDATED_TIME) VALUES (?, ?, ?, ?, ?)";
            stmt = AMConnectionPool.getPreparedStatement(insertResourceQuery);
            stmt.setLong(1, resourceid);
            stmt.setString(2, pam_resource.getName());
            stmt.setString(3, pam_resource.getType());
            stmt.setInt(4, pam_accounts.size());
            // The timestamp is stored on the object first, so the returned resource carries the
            // same value written to LAST_UPDATED_TIME.
            pam_resource.setLast_updated_time(new Timestamp(System.currentTimeMillis()));//current time
            stmt.setTimestamp(5, pam_resource.getLast_updated_time());
            AMConnectionPool.executeUpdateStmt(stmt);
            // Closed here because stmt is reassigned for the account batch; the finally block
            // closes only the last statement held.
            AMConnectionPool.closePreparedStatement(stmt);
            // Second, insert records for each associated account in the PAMAccounts table
            if (pam_accounts.size() > 0) {
                String insertAccountQuery = "INSERT INTO PAMAccounts (ACCOUNT_ID, RESOURCE_ID, ACCOUNT_NAME, PASSWORD, IS_FAVOURITE, LAST_UPDATED_TIME) VALUES (?, ?, ?, ?, ?, ?)";
                stmt = AMConnectionPool.getPreparedStatement(insertAccountQuery);
                for (PAMAccount pam_account : pam_accounts) {
                    stmt.setString(1, pam_account.getAccountId());
                    stmt.setLong(2, resourceid);
                    stmt.setString(3, pam_account.getUserName());
                    //encrypt the password before saving
                    String encryptedPassword = encrypt(pam_account.getPassword());
                    stmt.setString(4, encryptedPassword);
                    stmt.setBoolean(5, pam_account.isFavourite());
                    // Each account's time is taken as it is bound; it is not shared with the
                    // resource row.
                    stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis())); // Set current timestamp
                    stmt.addBatch();
                }
                AMConnectionPool.executeBatch(stmt);
                AMConnectionPool.closePreparedStatement(stmt);
            }
            // third, add the mapping in the PAMResourceMapping table
            if ( pam_resource.getMoid() != null &&  pam_resource.getMoid() > 0) {
                String insertMappingQuery = "INSERT INTO PAMResourceMapping (RESOURCE_ID, MOID) VALUES (?, ?)";
                stmt = AMConnectionPool.getPreparedStatement(insertMappingQuery);
                stmt.setLong(1, resourceid);
                stmt.setLong(2,  pam_resource.getMoid());
                AMConnectionPool.executeUpdateStmt(stmt);
            }

        } catch (Exception e) {
            AMLog.logAddOnIntegration("Error occurred while adding New PAM Resource: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(stmt);
        }
        return pam_resource;
    }

    /**
     * Removes only the PAMResources row; this method does not delete the accounts, account
     * mappings or MOID mapping for that id.
     */
    public void deletePAMResource(Long resource_id) throws Exception {
        try (PreparedStatement ps = AMConnectionPool.getPreparedStatement("DELETE FROM PAMResources WHERE RESOURCE_ID=?")){
            ps.setLong(1, resource_id);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads every account of one resource with decrypted passwords and LAST_UPDATED_TIME.
     * IS_FAVOURITE is not read, so the favourite flag is whatever the four-argument PAMAccount
     * constructor leaves.
     */
    public List<PAMAccount> getPAMAccounts(Long resource_id) throws Exception {
        List<PAMAccount> pam_accounts = new ArrayList<PAMAccount>();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String query = "SELECT * FROM PAMAccounts WHERE RESOURCE_ID = ?";
            stmt = AMConnectionPool.getPreparedStatement(query);
            stmt.setLong(1, resource_id);
            rs = AMConnectionPool.executeQuery(stmt);
            while (rs.next()) {
                String accountId = rs.getString("ACCOUNT_ID");
                String accountName = rs.getString("ACCOUNT_NAME");
                String encryptedPassword = rs.getString("PASSWORD");
                Timestamp lastModifiedTime = rs.getTimestamp("LAST_UPDATED_TIME");
                String password = decrypt(encryptedPassword);
                PAMAccount pam_account = new PAMAccount(resource_id, accountId, accountName, password);
                pam_account.setLastModifiedTime(lastModifiedTime);
                pam_accounts.add(pam_account);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, stmt);
        }
        return pam_accounts;
    }

    /**
     * Finds an account by name among the resources mapped to a MOID. With several matches only the
     * first row is returned, and no match or a failure gives null. Unlike getPassword, it adds no
     * module mapping.
     */
    public PAMAccount getPAMAccount(Long moid, String user_name) throws Exception {
        PAMAccount pam_account = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String query = "SELECT PAMAccounts.*, PAMResourceMapping.MOID FROM PAMAccounts INNER JOIN PAMResourceMapping ON PAMAccounts.RESOURCE_ID = PAMResourceMapping.RESOURCE_ID WHERE PAMResourceMapping.MOID = ? AND PAMAccounts.ACCOUNT_NAME = ?";
            stmt = AMConnectionPool.getPreparedStatement(query);
            stmt.setLong(1, moid);
            stmt.setString(2, user_name);
            rs = AMConnectionPool.executeQuery(stmt);
            if (rs.next()) {
                Long resourceId = rs.getLong("RESOURCE_ID");
                String accountId = rs.getString("ACCOUNT_ID");
                String accountName = rs.getString("ACCOUNT_NAME");
                String encryptedPassword = rs.getString("PASSWORD");
                Timestamp lastModifiedTime = rs.getTimestamp("LAST_UPDATED_TIME");
                String password = decrypt(encryptedPassword);
                pam_account = new PAMAccount(resourceId, accountId, accountName, password);
                pam_account.setLastModifiedTime(lastModifiedTime);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, stmt);
        }
        return pam_account;
    }

    /**
     * Looks up by ACCOUNT_ID alone; the resource id is taken from the row, and no match or a
     * failure gives null.
     */
    public PAMAccount getPAMAccount(String account_id) throws Exception {
        PAMAccount pam_account = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try{
            String sql = "SELECT * FROM PAMAccounts WHERE ACCOUNT_ID = ?";
            stmt  = AMConnectionPool.getPreparedStatement(sql);
            stmt.setString(1,account_id);
            rs = AMConnectionPool.executeQuery(stmt);
            if(rs.next()) {
                String password = decrypt(rs.getString("PASSWORD"));
                pam_account = new PAMAccount(rs.getLong("RESOURCE_ID"), rs.getString("ACCOUNT_ID"), rs.getString("ACCOUNT_NAME"), password);
                pam_account.setLastModifiedTime(rs.getTimestamp("LAST_UPDATED_TIME"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, stmt);
        }
        return pam_account;
    }

    /**
     * Inserts one account under the resource id already set on it, encrypting the password.
     * LAST_UPDATED_TIME is set to now only in the database; the returned object is the argument
     * unchanged, and an insert failure is printed, not thrown.
     */
    public PAMAccount addNewPAMAccount(PAMAccount pam_account) throws Exception {
        PreparedStatement ps = null;
        try {
            String insertQuery = "INSERT INTO PAMAccounts (ACCOUNT_ID, RESOURCE_ID, ACCOUNT_NAME, PASSWORD, IS_FAVOURITE, LAST_UPDATED_TIME) VALUES (?, ?, ?, ?, ?, ?)";
            ps = AMConnectionPool.getPreparedStatement(insertQuery);
            ps.setString(1, pam_account.getAccountId());
            ps.setLong(2, pam_account.getResourceId());
            ps.setString(3, pam_account.getUserName());
            String encryptedPassword = encrypt(pam_account.getPassword());
            ps.setString(4, encryptedPassword);
            ps.setBoolean(5, pam_account.isFavourite());
            ps.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
            AMConnectionPool.executeUpdateStmt(ps);
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return pam_account;
    }

    /**
     * Updates the password and timestamp of the row matching both resource id and account id. The
     * time comes from the object, so getLastModifiedTime must be non-null. This is the one method
     * here that rethrows after printing, so callers do see a failure.
     */
    public PAMAccount updatePAMAccount(PAMAccount pam_account) throws Exception {
        PreparedStatement stmt = null;
        try {
            String sql = "UPDATE PAMAccounts SET PASSWORD = ?, LAST_UPDATED_TIME = ? WHERE RESOURCE_ID = ? AND ACCOUNT_ID = ?";
            stmt = AMConnectionPool.getPreparedStatement(sql);
            stmt.setString(1, encrypt(pam_account.getPassword()));
            stmt.setTimestamp(2, new Timestamp(pam_account.getLastModifiedTime().getTime()));
            stmt.setLong(3, pam_account.getResourceId());
            stmt.setString(4, pam_account.getAccountId());
            AMConnectionPool.executeUpdateStmt(stmt);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            AMConnectionPool.closePreparedStatement(stmt);
        }
        return pam_account;
    }

    public void deletePAMAccount(String account_id) throws Exception {
        String deleteAccounts = "DELETE FROM PAMAccounts WHERE ACCOUNT_ID = ?";
        String deleteAccountsMapping = "DELETE FROM PAMAccountsMapping WHERE ACCOUNT_ID = ?";
        PreparedStatement ps1 = null;
        PreparedStatement ps2 = null;
        try{
            // Mapping rows are deleted first. If the account delete then fails, the account row
            // remains but its mappings are already gone.
            ps1 = AMConnectionPool.getPreparedStatement(deleteAccountsMapping);
            ps2 = AMConnectionPool.getPreparedStatement(deleteAccounts);
            ps1.setString(1, account_id);
            AMConnectionPool.executeUpdateStmt(ps1);
            ps2.setString(1, account_id);
            AMConnectionPool.executeUpdateStmt(ps2);
        } catch(Exception e) {
            e.printStackTrace();
        }finally {
            AMConnectionPool.closePreparedStatement(ps1);
            AMConnectionPool.closePreparedStatement(ps2);
        }
    }

	/**
	 * Loads the listed resources and then all of their accounts in two queries, joining them in
	 * memory by RESOURCE_ID through pam_resources_map instead of running one account query per
	 * resource. The result list keeps the order in which the first query returns rows.
	 */
	public List<PAMResource> getPAMResources(List<Long> pam_resource_ids) throws Exception {
        List<PAMResource> pam_resources = new ArrayList<>();
        HashMap<Long, PAMResource> pam_resources_map = new HashMap<>();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            // The fragment from getInPreparedStmt is sized by the id count, and
            // setLongListInPrepStmt binds the ids starting at index 1.
            String selectResourcesSql = "SELECT * FROM PAMResources WHERE RESOURCE_ID " + DBQueryUtil.getInPreparedStmt(pam_resource_ids.size());
            ps = AMConnectionPool.getPreparedStatement(selectResourcesSql);
            DBQueryUtil.setLongListInPrepStmt(ps, pam_resource_ids, 1);
            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                Long resource_id = rs.getLong("RESOURCE_ID");
                String resource_name = rs.getString("RESOURCE_NAME");
                String resource_type = rs.getString("RESOURCE_TYPE");
                Integer no_of_accs = rs.getInt("NO_OF_ACCOUNTS");

                PAMResource pam_resource = new PAMResource(resource_id, resource_name, "", resource_type, no_of_accs);
                // This is the moment of the read, not the stored LAST_UPDATED_TIME;
                // getSharedResources is the method that returns the stored value.
                pam_resource.setLast_updated_time(new Timestamp(System.currentTimeMillis())); // current time

                pam_resources.add(pam_resource);
                pam_resources_map.put(pam_resource.getId(), pam_resource);
            }
            // Closed before ps and rs are reused for the account query; the finally block closes
            // only the second pair.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);

            // With a non-empty list, the account query is limited to the same ids. Otherwise it
            // reads all accounts, and the map lookup below keeps only accounts whose resource was
            // loaded.
            if (pam_resource_ids != null && pam_resource_ids.size() > 0) {
                String selectAccountsSql = "SELECT * FROM PAMAccounts WHERE RESOURCE_ID " + DBQueryUtil.getInPreparedStmt(pam_resource_ids.size());
                ps = AMConnectionPool.getPreparedStatement(selectAccountsSql);
                DBQueryUtil.setLongListInPrepStmt(ps, pam_resource_ids, 1);
            } else {
                ps = AMConnectionPool.getPreparedStatement("SELECT * FROM PAMAccounts");
            }
            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                Long resource_id = rs.getLong("RESOURCE_ID");
                String account_id = rs.getString("ACCOUNT_ID");
                String user_name = rs.getString("ACCOUNT_NAME");
                String password = decrypt(rs.getString("PASSWORD"));
                Boolean is_fav = rs.getBoolean("IS_FAVOURITE");
                Timestamp last_updated_time = rs.getTimestamp("LAST_UPDATED_TIME");
                PAMAccount pam_account = new PAMAccount(resource_id, account_id, user_name, password, null, is_fav);
                // Accounts are attached to the PAMResource instance already in the result list, so
                // the returned objects are filled in place. An account whose RESOURCE_ID has no
                // map entry is dropped.
                PAMResource pam_resource = pam_resources_map.get(resource_id);
                pam_account.setLastModifiedTime(last_updated_time);
                if (pam_resource != null) {
                    pam_resource.addPamAccount(pam_account);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return pam_resources;
    }

    /**
     * Resolves a MOID to its mapped resource and loads that resource's accounts with decrypted
     * passwords. If several resources map to the MOID, the loop keeps the last row read, so only
     * one resource is returned. With none, or on a failure before one is built, the result is
     * null.
     */
    public PAMResource getPAMResource(Long moid) throws Exception {
        PAMResource pam_resource = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String selectResourceSql = "SELECT PAMResources.* FROM PAMResources INNER JOIN PAMResourceMapping ON PAMResources.RESOURCE_ID = PAMResourceMapping.RESOURCE_ID WHERE PAMResourceMapping.MOID = ?";
            ps = AMConnectionPool.getPreparedStatement(selectResourceSql);
            ps.setLong(1, moid);
            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                Long resource_id = rs.getLong("RESOURCE_ID");
                String resource_name = rs.getString("RESOURCE_NAME");
                String resource_type = rs.getString("RESOURCE_TYPE");
                Integer no_of_accs = rs.getInt("NO_OF_ACCOUNTS");

                pam_resource = new PAMResource(resource_id, resource_name, "", resource_type, no_of_accs);
                pam_resource.setLast_updated_time(new Timestamp(System.currentTimeMillis())); // current time
            }
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            // Accounts are only queried once a resource has been found.
            if (pam_resource != null) {
                String selectAccountsSql = "SELECT * FROM PAMAccounts WHERE RESOURCE_ID = ?";
                ps = AMConnectionPool.getPreparedStatement(selectAccountsSql);
                ps.setLong(1, pam_resource.getId());
                rs = AMConnectionPool.executeQuery(ps);

                while (rs.next()) {
                    Long resource_id = rs.getLong("RESOURCE_ID");
                    String account_id = rs.getString("ACCOUNT_ID");
                    String user_name = rs.getString("ACCOUNT_NAME");
                    String password = decrypt(rs.getString("PASSWORD"));
                    Boolean is_fav = rs.getBoolean("IS_FAVOURITE");
                    Timestamp last_updated_time = rs.getTimestamp("LAST_UPDATED_TIME");
                    PAMAccount pam_account = new PAMAccount(resource_id, account_id, user_name, password, null, is_fav);
                    pam_account.setLastModifiedTime(last_updated_time);
                    pam_resource.addPamAccount(pam_account);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return pam_resource;
    }

    /**
     * Returns the MOID of the first mapping row for the resource, or null when there is none or
     * the query fails. The early returns still run the finally block, so the statement is closed
     * on every path.
     */
    public Long getMOID(Long pam_resource_id) throws Exception {
        String query = "SELECT MOID FROM PAMResourceMapping WHERE RESOURCE_ID=?";
        ResultSet rs = null;
        PreparedStatement stmt = null;
        try {
            stmt = AMConnectionPool.getPreparedStatement(query);
            stmt.setLong(1, pam_resource_id);
            rs = AMConnectionPool.executeQuery(stmt);
            if(!rs.next()) {
                return null;
            } else {
               return rs.getLong(1);
            }
        } catch (Exception e) {
           e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs,stmt);
        }
        return null;
    }

    /**
     * Lists every module mapping on a resource, each with its account data and decrypted password.
     * Both tables have RESOURCE_ID and ACCOUNT_ID columns, so the mapping's copies are aliased as
     * PAM_RESOURCE_ID and PAM_ACCOUNT_ID and read by those names. An account mapped to two modules
     * yields two entries, each with its own PAMAccount object.
     */
    public List<PAMAccountMapping> getAccountMappings(Long pam_resource_id) throws Exception {
        List<PAMAccountMapping> account_mappings = new ArrayList<>();
        String query = "SELECT PAMAccountsMapping.RESOURCE_ID as PAM_RESOURCE_ID, PAMAccountsMapping.ACCOUNT_ID as PAM_ACCOUNT_ID, PAMAccountsMapping.MODULE_NAME, PAMAccountsMapping.ID, PAMAccountsMapping.LAST_ACCESSED_TIME," +
                " PAMAccounts.ACCOUNT_ID, PAMAccounts.ACCOUNT_NAME, PAMAccounts.PASSWORD, PAMAccounts.IS_FAVOURITE, PAMAccounts.LAST_UPDATED_TIME" +
                " FROM PAMAccountsMapping" +
                " INNER JOIN PAMAccounts ON PAMAccountsMapping.ACCOUNT_ID = PAMAccounts.ACCOUNT_ID" +
                " WHERE PAMAccountsMapping.RESOURCE_ID = ?";

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, pam_resource_id);
            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {

                Long resource_id = rs.getLong("PAM_RESOURCE_ID");
                String account_id = rs.getString("PAM_ACCOUNT_ID");
                Long id = rs.getLong("ID");
                String module = rs.getString("MODULE_NAME");
                Timestamp last_accessed_time = rs.getTimestamp("LAST_ACCESSED_TIME");

                PAMAccountMapping mapping = new PAMAccountMapping();
                mapping.setModue(module);
                mapping.setResource_id(resource_id);
                mapping.setLast_accessed_time(last_accessed_time);
                mapping.setId(id);

                String user_name = rs.getString("ACCOUNT_NAME");
                String password = decrypt(rs.getString("PASSWORD"));
                Boolean is_fav = rs.getBoolean("IS_FAVOURITE");
                Timestamp last_updated_time = rs.getTimestamp("LAST_UPDATED_TIME");

                PAMAccount pam_account = new PAMAccount(resource_id, account_id, user_name, password, null, is_fav);
                pam_account.setLastModifiedTime(last_updated_time);
                mapping.setAccount(pam_account);
                account_mappings.add(mapping);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return account_mappings;
    }

    /**
     * Returns the module names mapped to an account. Because of the join to PAMResourceMapping,
     * mappings on a resource with no MOID link are left out, and a resource linked to two MOIDs
     * lists each module twice. getPassword only calls contains on the result, so duplicates do not
     * change its outcome.
     */
    public List<String> getAccountModules(String account_id) throws Exception {
        List<String> account_modules = new ArrayList<>();
        String query = "SELECT PAMAccountsMapping.MODULE_NAME FROM PAMAccountsMapping " +
                "INNER JOIN PAMAccounts ON PAMAccountsMapping.ACCOUNT_ID = PAMAccounts.ACCOUNT_ID " +
                "INNER JOIN PAMResourceMapping ON PAMAccountsMapping.RESOURCE_ID = PAMResourceMapping.RESOURCE_ID " +
                "WHERE PAMAccountsMapping.ACCOUNT_ID = ?";

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, account_id);
            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                String module = rs.getString("MODULE_NAME");
                account_modules.add(module);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return account_modules;
    }

    /**
     * Wraps the single MOID in a list so that deleteAppResources handles both forms.
     */
    public void deleteAppResource(Long moid) throws Exception {
        List<Long> moids = new ArrayList<Long>();
        moids.add(moid);
        deleteAppResources(moids);
    }

    /**
     * Deletes the PAMResources rows mapped to the given MOIDs in two phases: it collects the
     * RESOURCE_IDs, then deletes them with one IN statement. It does not remove the mapping rows,
     * accounts or account mappings. The select is prepared outside the try, so an error preparing
     * it reaches the caller, while later errors are printed. When no resource matches, no delete
     * runs.
     */
    public void deleteAppResources(List<Long> moid) throws Exception {
        ResultSet rs = null;
        List<Long> pam_resource_ids = new ArrayList<>();
        PreparedStatement ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCE_ID FROM PAMResourceMapping WHERE MOID " + DBQueryUtil.getInPreparedStmt(moid.size()));
        try {
            DBQueryUtil.setLongListInPrepStmt(ps, moid, 1);
            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                pam_resource_ids.add(rs.getLong("RESOURCE_ID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        if (pam_resource_ids.size() > 0) {
            PreparedStatement ps1 = AMConnectionPool.getPreparedStatement("DELETE FROM PAMResources WHERE RESOURCE_ID " + DBQueryUtil.getInPreparedStmt(pam_resource_ids.size()));
            try {
                DBQueryUtil.setLongListInPrepStmt(ps1, pam_resource_ids, 1);
                AMConnectionPool.executeUpdateStmt(ps1);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(ps1);
            }
        }
    }

    /**
     * Single-MOID form of deleteAppAccountsMapping.
     */
    public void deleteAppAccountMapping(Long moid, String module) throws Exception {
        List<Long> moids = new ArrayList<Long>();
        moids.add(moid);
        deleteAppAccountsMapping(moids, module);
    }

    /**
     * Removes the given module's account mappings from every resource mapped to the MOIDs.
     * Mappings for other modules, and the accounts themselves, stay.
     */
    public void deleteAppAccountsMapping(List<Long> moids, String module) throws Exception {
        String selectQuery = "SELECT RESOURCE_ID FROM PAMResourceMapping WHERE MOID " + DBQueryUtil.getInPreparedStmt(moids.size());
        PreparedStatement selectStmt = null;
        PreparedStatement deleteStmt = null;
        ResultSet rs = null;
        List<Long> pam_resource_ids = new ArrayList<>();

        try {
            selectStmt = AMConnectionPool.getPreparedStatement(selectQuery);
            DBQueryUtil.setLongListInPrepStmt(selectStmt, moids, 1);
            rs = selectStmt.executeQuery();

            while(rs.next()) {
                pam_resource_ids.add(rs.getLong("RESOURCE_ID"));
            }

            // With no mapped resource, the delete is skipped entirely.
            if (!pam_resource_ids.isEmpty()) {
                String deleteQuery = "DELETE FROM PAMAccountsMapping WHERE RESOURCE_ID " + DBQueryUtil.getInPreparedStmt(pam_resource_ids.size()) + " AND MODULE_NAME = ?";
                deleteStmt = AMConnectionPool.getPreparedStatement(deleteQuery);
                DBQueryUtil.setLongListInPrepStmt(deleteStmt, pam_resource_ids, 1);
                // The resource ids fill parameters 1 to n, so the module goes at n + 1. Example:
                // three resource ids take indexes 1, 2 and 3, and the module is bound at 4.
                deleteStmt.setString(pam_resource_ids.size() + 1, module);
                AMConnectionPool.executeUpdateStmt(deleteStmt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, selectStmt);
            AMConnectionPool.closePreparedStatement(deleteStmt);
        }
    }

    /**
     * Passing a null account id drops the ACCOUNT_ID condition, so this removes the module's
     * mappings for every account of the resource.
     */
    public void deleteAccountModuleMapping(Long pam_resource_id, String module) throws Exception {
        deleteAccountModuleMapping(pam_resource_id, null, module);
    }
    
    public void deleteAccountModuleMapping(Long pam_resource_id, String account_id, String module) throws Exception {
        PreparedStatement ps = null;
        try {
            // The extra clause and the third bind both depend on account_id != null, which keeps
            // placeholders and parameters in step.
            String query = "DELETE FROM PAMAccountsMapping WHERE RESOURCE_ID=? AND MODULE_NAME=?" + (account_id != null ? " AND ACCOUNT_ID=?" : "");
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, pam_resource_id);
            ps.setString(2, module);
            if(account_id != null) {
                ps.setString(3, account_id);
            }
            AMConnectionPool.executeUpdateStmt(ps);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Inserts one mapping with a freshly drawn ID and the current time as LAST_ACCESSED_TIME. Only
     * the resource id, the account's id and the module are read from the argument, so getAccount
     * must be non-null. The new ID is not set on the returned object. Nothing here checks for an
     * existing mapping, which is why getPassword checks first.
     */
    public PAMAccountMapping addAccountModuleMapping(PAMAccountMapping pam_mapping) throws Exception {
        PreparedStatement ps = null;
        String insertQuery = "INSERT INTO PAMAccountsMapping (ID, RESOURCE_ID, ACCOUNT_ID, MODULE_NAME, LAST_ACCESSED_TIME) VALUES (?, ?, ?, ?, ?)";
        try {
            ps = AMConnectionPool.getPreparedStatement(insertQuery);
            long id = DBQueryUtil.getLongIncrementedID("PAMAccountsMapping" , "ID");
            ps.setLong(1, id);
            ps.setLong(2, pam_mapping.getResource_id());
            ps.setString(3, pam_mapping.getAccount().getAccountId());
            ps.setString(4, pam_mapping.getModue());
            ps.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
            AMConnectionPool.executeUpdateStmt(ps);
            AMLog.logAddOnIntegration("PAM Account Mapping added PAM Resource id: " + pam_mapping.getResource_id() + " PAM account id:" + pam_mapping.getAccount().getAccountId());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return pam_mapping;
    }

    /**
     * Reads the stored CP_32BIT_KEY value as stored, without decryption, and returns null with a
     * log line when no row exists. If several such rows exist, the first one returned is used.
     */
    public String getCP32BitKey() {
        String cp_32bit_key = null;
        String query = "SELECT KEY_VALUE FROM CPKeys WHERE KEY_NAME = 'CP_32BIT_KEY'";
        try (ResultSet rs = AMConnectionPool.executeQueryStmt(query); AutoCloseable giveBack = () -> AMConnectionPool.closeStatement(rs)) {
            if(rs.next()) {
                cp_32bit_key = rs.getString("KEY_VALUE");
            } else {
                AMLog.logAddOnIntegration("PAM Integration: CP32 Kit is not generated");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cp_32bit_key;
    }

    /**
     * Always inserts a new CPKeys row and never updates, so calling it twice leaves two
     * CP_32BIT_KEY rows. It returns true only when the insert reports at least one affected row,
     * and false on any error. The value is stored unencrypted, unlike the auth token.
     */
    public boolean saveCP32BitKey(String cp_32bit_key) {
        PreparedStatement stmt = null;
        try {
            String query = "INSERT INTO CPKeys (ID,KEY_NAME, KEY_VALUE) VALUES (?, ?, ?)";
            stmt = AMConnectionPool.getPreparedStatement(query);
            long id = DBQueryUtil.getLongIncrementedID("CPKeys", "ID");
            stmt.setLong(1,id);
            stmt.setString(2, "CP_32BIT_KEY");
            stmt.setString(3, cp_32bit_key);
            int rowsAffected = AMConnectionPool.executeUpdateStmt(stmt);
            return rowsAffected > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            AMConnectionPool.closePreparedStatement(stmt);
        }
    }

    /**
     * Opens a sync task row with status INPROGRESS and the same time as both START_TIME and
     * END_TIME. updatePAMSyncTask later moves END_TIME on, and updateInterruptedTasks turns any
     * task still INPROGRESS into INTERRUPTED. The returned TASK_ID is what addPAMSyncResource
     * takes. It is null only if preparing the statement or drawing the id fails, because the id is
     * assigned before the insert runs.
     */
    public Long addPAMSyncTask(String sync_type, String user_name, String description) throws Exception {
        PreparedStatement stmt = null;
        Long taskId = null;
        try {
            String query = "INSERT INTO PAMSyncTask (TASK_ID, TYPE, DESCRIPTION, USER_NAME, STATUS, START_TIME, END_TIME) VALUES (?, ?, ?, ?, ?, ?, ?)";
            stmt = AMConnectionPool.getPreparedStatement(query);
            taskId = DBQueryUtil.getLongIncrementedID("PAMSyncTask", "TASK_ID");
            stmt.setLong(1, taskId);
            stmt.setString(2, sync_type);
            stmt.setString(3, description);
            stmt.setString(4, user_name);
            stmt.setString(5,"INPROGRESS");
            Timestamp time = new Timestamp(System.currentTimeMillis());
            stmt.setTimestamp(6, time);
            stmt.setTimestamp(7,time);
            AMConnectionPool.executeUpdateStmt(stmt);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(stmt);
        }
        return taskId;
    }

    /**
     * Sets the final status and stamps END_TIME with the current time.
     */
    public void updatePAMSyncTask(Long sync_task_id, String task_status) throws Exception {
        PreparedStatement stmt = null;
        try {

            String query = "UPDATE PAMSyncTask SET STATUS = ?,END_TIME=? WHERE TASK_ID = ?";
            stmt = AMConnectionPool.getPreparedStatement(query);
            stmt.setString(1, task_status);
            stmt.setTimestamp(2,new Timestamp(System.currentTimeMillis()));
            stmt.setLong(3,sync_task_id);
            AMConnectionPool.executeUpdateStmt(stmt);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(stmt);
        }
    }

    /**
     * Records one resource handled by a sync task and returns its SYNC_RES_ID, which
     * addPAMSyncAccount takes to link account rows. Returns null when the statement or the id
     * could not be obtained.
     */
    public Long addPAMSyncResource(Long sync_task_id, String resource_name, String oper_type) throws Exception {
        PreparedStatement stmt = null;
        Long syncResId = null;
        try {
            String query = "INSERT INTO PAMSyncResources (SYNC_RES_ID,TASK_ID, RESOURCE_NAME, OP_TYPE, UPDATED_TIME) VALUES (?, ?, ?, ?, ?)";
            stmt = AMConnectionPool.getPreparedStatement(query);
            syncResId = DBQueryUtil.getLongIncrementedID("PAMSyncResources", "SYNC_RES_ID");
            stmt.setLong(1,syncResId);
            stmt.setLong(2,sync_task_id);
            stmt.setString(3, resource_name);
            stmt.setString(4, oper_type);
            stmt.setTimestamp(5,new Timestamp(System.currentTimeMillis()));
            AMConnectionPool.executeUpdateStmt(stmt);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(stmt);
        }
        return syncResId;
    }

    /**
     * Records one account change under a sync resource; errors are printed and not reported to the
     * caller.
     */
    public void addPAMSyncAccount(Long sync_resouce_id, String account_name, String oper_type, boolean auto_sync) throws Exception {
        PreparedStatement stmt = null;
        try {
            String query = "INSERT INTO PAMSyncAccounts (SYNC_ACC_ID, SYNC_RES_ID, ACCOUNT_NAME, OP_TYPE, IS_AUTO_SYNC, UPDATED_TIME) VALUES (?, ?, ?, ?, ?, ?)";
            stmt = AMConnectionPool.getPreparedStatement(query);
            long sync_ac_id = DBQueryUtil.getLongIncrementedID("PAMSyncAccounts", "SYNC_ACC_ID");
            stmt.setLong(1,sync_ac_id);
            stmt.setLong(2, sync_resouce_id);
            stmt.setString(3, account_name);
            stmt.setString(4, oper_type);
            stmt.setBoolean(5,auto_sync);
            stmt.setTimestamp(6,new Timestamp(System.currentTimeMillis()));
            AMConnectionPool.executeUpdateStmt(stmt);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(stmt);
        }
    }

    /**
     * Returns every sync task in database order; a failed query also gives an empty list.
     */
    public List<PAMSyncTaskInfo> getAllSyncTasks() throws Exception {
        String query = "SELECT * FROM PAMSyncTask";
        List<PAMSyncTaskInfo> resultList = new ArrayList<>();
        try (ResultSet rs = AMConnectionPool.executeQueryStmt(query); AutoCloseable giveBack = () -> AMConnectionPool.closeStatement(rs)) {
            while (rs.next()) {
                Long taskId = rs.getLong("TASK_ID");
                String taskType = rs.getString("TYPE");
                String description = rs.getString("DESCRIPTION");
                String userName = rs.getString("USER_NAME");
                String status = rs.getString("STATUS");
                Timestamp startTime = rs.getTimestamp("START_TIME");
                Timestamp endTime = rs.getTimestamp("END_TIME");
                PAMSyncTaskInfo info = new PAMSyncTaskInfo(taskId, taskType, description, userName, status, startTime, endTime);
                resultList.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultList;
    }

    /**
     * Passing null makes the overload below read all sync resources.
     */
    public List<PAMSyncResource> getSyncResources() throws Exception {
        return getSyncResources(null);
    }

    /**
     * A null, zero or negative taskId reads every sync resource, while a positive one filters by
     * TASK_ID. The loop reuses the taskId variable for each row's value, after the query has
     * already been bound.
     */
    public List<PAMSyncResource> getSyncResources(Long taskId) throws Exception {
        String query = "SELECT * FROM PAMSyncResources";
        List<PAMSyncResource> resultList = new ArrayList<>();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            if(taskId != null && taskId > 0) {
                query = query + " WHERE TASK_ID = ?";
                stmt = AMConnectionPool.getPreparedStatement(query);
                stmt.setLong(1, taskId);
            } else {
                stmt = AMConnectionPool.getPreparedStatement(query);
            }
            rs = AMConnectionPool.executeQuery(stmt);

            while (rs.next()) {
                Long taskResId = rs.getLong("SYNC_RES_ID");
                taskId = rs.getLong("TASK_ID");
                String resourceName = rs.getString("RESOURCE_NAME");
                String opType = rs.getString("OP_TYPE");
                Timestamp endTime = rs.getTimestamp("UPDATED_TIME");
                PAMSyncResource info = new PAMSyncResource(taskResId,taskId, resourceName, opType, endTime);
                resultList.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs,stmt);
        }
        return resultList;
    }

    public List<PAMSyncAccount> getSyncAccounts() throws Exception {
        return getSyncAccounts(null);
    }

    /**
     * Joins each sync account to its sync resource to fill in the resource name. The task filter
     * applies to PAMSyncResources.TASK_ID, since account rows carry only SYNC_RES_ID. A null, zero
     * or negative taskId returns all accounts that have a matching resource row.
     */
    public List<PAMSyncAccount> getSyncAccounts(Long taskId) throws Exception {
        String query = "SELECT PAMSyncAccounts.*, PAMSyncResources.RESOURCE_NAME" +
                " FROM PAMSyncAccounts" +
                " INNER JOIN PAMSyncResources ON PAMSyncAccounts.SYNC_RES_ID = PAMSyncResources.SYNC_RES_ID";
        List<PAMSyncAccount> resultList = new ArrayList<>();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            if(taskId != null && taskId > 0) {
                query = query + " WHERE PAMSyncResources.TASK_ID = ?";
                stmt = AMConnectionPool.getPreparedStatement(query);
                stmt.setLong(1, taskId);
            } else {
                stmt = AMConnectionPool.getPreparedStatement(query);
            }
            rs = AMConnectionPool.executeQuery(stmt);

            while (rs.next()) {
                Long accountId = rs.getLong("SYNC_ACC_ID");
                Long syncResId = rs.getLong("SYNC_RES_ID");
                String resourceName = rs.getString("RESOURCE_NAME");
                String accountName = rs.getString("ACCOUNT_NAME");
                String opType = rs.getString("OP_TYPE");
                Boolean autoSync = rs.getBoolean("IS_AUTO_SYNC");
                Timestamp endTime = rs.getTimestamp("UPDATED_TIME");
                PAMSyncAccount info = new PAMSyncAccount(accountId, syncResId, accountName, opType, autoSync, endTime);
                info.setSyncResName(resourceName);
                resultList.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs,stmt);
        }
        return resultList;
    }

    /**
     * Every task still INPROGRESS becomes INTERRUPTED in one statement; tasks with any other
     * status are untouched.
     */
    @Override
    public void updateInterruptedTasks() throws Exception {
        String query = "UPDATE PAMSyncTask SET STATUS = 'INTERRUPTED' WHERE STATUS = 'INPROGRESS'";
        try {
            AMConnectionPool.executeUpdateStmt(query);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a CPSettings from the first CPSettings row plus every CPDetails row, each as a map
     * with "key" and "value"; details are not filtered by CP_ID. Secured values are decrypted when
     * include_secured is true, and otherwise replaced by "not_to_display", which updateCPSettings
     * recognises and skips. Returns null when no settings row exists or the read fails.
     */
    public CPSettings getCPSettings(boolean include_secured) {
        CPSettings cpSettings = null;
        ResultSet  cpSettingsResult = null;
        ResultSet cpDetailsResult = null;
        try {
            cpSettingsResult = AMConnectionPool.executeQueryStmt("SELECT * FROM CPSettings");
            // Both result sets are opened up front and closed together in the finally block, even
            // when no settings row is found.
            cpDetailsResult = AMConnectionPool.executeQueryStmt("SELECT * FROM CPDetails");
            if (cpSettingsResult.next()) {
                Long cpId = cpSettingsResult.getLong("ID");
                String protocol = cpSettingsResult.getString("PROTOCOL");
                String serviceName = cpSettingsResult.getString("SERVICE_NAME");
                String serverHostname = cpSettingsResult.getString("SERVER_HOSTNAME");
                Integer serverPort = cpSettingsResult.getInt("SERVER_PORT");
                Boolean isEnabled = cpSettingsResult.getBoolean("IS_ENABLED");
                cpSettings = new CPSettings(cpId, protocol, serverHostname, serverPort, serviceName, isEnabled);
            }
            if (cpSettings != null) {
                List<Map<String, Object>> detailsList = new ArrayList<>();
                while (cpDetailsResult.next()) {
                    Map<String, Object> details = new HashMap<>();
                    details.put("key", cpDetailsResult.getString("KEY_NAME"));
                    boolean is_secured = cpDetailsResult.getBoolean("IS_SECURED");
                    if (is_secured) {
                        if (include_secured == true) {
                            details.put("value", CPEncryptDecryptUtil.getInstance().decrypt(cpDetailsResult.getString("VALUE")));
                        } else {
                            details.put("value", "not_to_display");
                        }
                    } else {
                        details.put("value", cpDetailsResult.getString("VALUE"));
                    }
                    detailsList.add(details);
                }
                cpSettings.setAdditionalDetailsList(detailsList);
            }
        } catch(Exception ex) {
           ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(cpDetailsResult);
            AMConnectionPool.closeResultSet(cpSettingsResult);
        }
       return cpSettings;
    }

    /**
     * Finds a resource by RESOURCE_NAME and loads its accounts. With several resources of that
     * name only the first row is used, and an unknown name gives null. As in the MOID lookup, the
     * returned time is the time of the read.
     */
    public PAMResource getPAMResource(String dnsName) throws Exception {
        PAMResource pamResource = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String query = "SELECT * FROM PAMResources WHERE RESOURCE_NAME = ?";
            stmt = AMConnectionPool.getPreparedStatement(query);
            stmt.setString(1, dnsName);
            rs = AMConnectionPool.executeQuery(stmt);
            if (rs.next()) {
                Long resource_id = rs.getLong("RESOURCE_ID");
                String resource_name = rs.getString("RESOURCE_NAME");
                String resource_type = rs.getString("RESOURCE_TYPE");
                Integer no_of_accs = rs.getInt("NO_OF_ACCOUNTS");

                pamResource = new PAMResource(resource_id, resource_name, "", resource_type, no_of_accs);
                pamResource.setLast_updated_time(new Timestamp(System.currentTimeMillis()));
            }
            AMConnectionPool.closeResultSetandPrepStmt(rs, stmt);

            if(pamResource != null) {
                query = "SELECT * FROM PAMAccounts WHERE RESOURCE_ID = ?";
                stmt = AMConnectionPool.getPreparedStatement(query);
                stmt.setLong(1, pamResource.getId());
                rs = AMConnectionPool.executeQuery(stmt);
                while (rs.next()) {
                    Long resource_id = rs.getLong("RESOURCE_ID");
                    String account_id = rs.getString("ACCOUNT_ID");
                    String user_name = rs.getString("ACCOUNT_NAME");
                    String password = decrypt(rs.getString("PASSWORD"));
                    Boolean is_fav = rs.getBoolean("IS_FAVOURITE");
                    Timestamp last_updated_time = rs.getTimestamp("LAST_UPDATED_TIME");
                    PAMAccount pamAccount = new PAMAccount(resource_id, account_id, user_name, password, null, is_fav);
                    pamAccount.setLastModifiedTime(last_updated_time);
                    pamResource.addPamAccount(pamAccount);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs,stmt);
        }
        return pamResource;
    }

    /**
     * Lists every resource without loading accounts. Here LAST_UPDATED_TIME is read from the row,
     * and NO_OF_ACCOUNTS is the stored count.
     */
    public List<PAMResource> getSharedResources() throws Exception {
        List<PAMResource> pam_resources = new ArrayList<PAMResource>();
        ResultSet rs = null;
        try {
            String query = "SELECT * FROM PAMResources";
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                Long resource_id = rs.getLong("RESOURCE_ID");
                String resource_name = rs.getString("RESOURCE_NAME");
                String resource_type = rs.getString("RESOURCE_TYPE");
                Integer no_of_accs = rs.getInt("NO_OF_ACCOUNTS");
                PAMResource pam_resource = new PAMResource(resource_id, resource_name, "", resource_type, no_of_accs);
                pam_resource.setLast_updated_time(rs.getTimestamp("LAST_UPDATED_TIME"));
                pam_resources.add(pam_resource);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
          AMConnectionPool.closeResultSet(rs);
        }
        return pam_resources;
    }

    /**
     * Returns the first CPSyncSchedule row. When the table is empty, it returns a disabled
     * schedule with frequency "never", day of week and day of month -1, hours 2 and minutes 0. A
     * failed query leaves the object as constructed, with none of these fields set.
     */
    public CPSchedule getSchedule() throws Exception {
        String query = "SELECT * FROM CPSyncSchedule";
        CPSchedule cpschedule = new CPSchedule("CPSyncScheduler");
        try (ResultSet rs = AMConnectionPool.executeQueryStmt(query); AutoCloseable giveBack = () -> AMConnectionPool.closeStatement(rs)){
            if (rs.next()) {
                cpschedule.setRepeatFrequency(rs.getString("REPEAT_FREQUENCY"));
                cpschedule.setDayOfWeek(rs.getInt("DAY_OF_WEEK"));
                cpschedule.setDayOfMonth(rs.getInt("DAY_OF_MONTH"));
                cpschedule.setTimeInHrs(rs.getLong("TIME_HRS"));
                cpschedule.setTimeInMins(rs.getLong("TIME_MINS"));
                cpschedule.setEnabled(rs.getBoolean("ENABLED"));
            } else {
                cpschedule.setRepeatFrequency("never");
                cpschedule.setDayOfWeek(-1);
                cpschedule.setDayOfMonth(-1);
                cpschedule.setTimeInHrs(2l);
                cpschedule.setTimeInMins(0l);
                cpschedule.setEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cpschedule;
    }

    public void updateSchedule(CPSchedule cpschedule) throws Exception {
        PreparedStatement ps = null;
        try {
            // Insert-or-update: when any row exists, the UPDATE has no WHERE clause and rewrites
            // every row; otherwise one row is inserted. ps is prepared inside this
            // try-with-resources but closed by the outer finally, after rs.
            try (ResultSet rs = AMConnectionPool.executeQueryStmt("SELECT ID FROM CPSyncSchedule"); AutoCloseable giveBack = () -> AMConnectionPool.closeStatement(rs)) {
                if (rs.next()) {
                    ps = AMConnectionPool.getPreparedStatement("UPDATE CPSyncSchedule SET REPEAT_FREQUENCY =?,DAY_OF_WEEK=?,DAY_OF_MONTH=?,TIME_HRS=?,TIME_MINS=?,ENABLED=?");
                    ps.setString(1, cpschedule.getRepeatFrequency());
                    ps.setInt(2, cpschedule.getDayOfWeek());
                    ps.setInt(3, cpschedule.getDayOfMonth());
                    ps.setLong(4, cpschedule.getTimeInHrs());
                    ps.setLong(5, cpschedule.getTimeInMins());
                    ps.setBoolean(6, cpschedule.isEnabled());
                    AMConnectionPool.executeUpdateStmt(ps);
                } else {
                    ps = AMConnectionPool.getPreparedStatement("INSERT INTO CPSyncSchedule (ID,REPEAT_FREQUENCY,DAY_OF_WEEK,DAY_OF_MONTH,TIME_HRS,TIME_MINS,ENABLED) VALUES (?,?,?,?,?,?,?)");
                    ps.setInt(1, DBQueryUtil.getIncrementedID("ID", "CPSyncSchedule"));
                    ps.setString(2, cpschedule.getRepeatFrequency());
                    ps.setInt(3, cpschedule.getDayOfWeek());
                    ps.setInt(4, cpschedule.getDayOfMonth());
                    ps.setLong(5, cpschedule.getTimeInHrs());
                    ps.setLong(6, cpschedule.getTimeInMins());
                    ps.setBoolean(7, cpschedule.isEnabled());
                    AMConnectionPool.executeUpdateStmt(ps);
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Changes only ENABLED on every schedule row, so with no row yet nothing is stored. Errors go
     * to the add-on integration log instead of a stack trace.
     */
    public void updateScheduleStatus(boolean value) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("UPDATE CPSyncSchedule SET ENABLED = ?");
            ps.setBoolean(1, value);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch(Exception e) {
            AMLog.logAddOnIntegration("Error while updating schedule status : Exception message : "+e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Lists the accounts of a resource that have at least one module mapping, one entry per
     * mapping. An account mapped to two modules appears twice, and an unmapped account not at all.
     * Passwords are not selected and stay null.
     */
    public List<PAMAccountMapping> getSharedAccounts(Long resourceId) throws Exception {
        List<PAMAccountMapping> pam_accounts = new ArrayList<PAMAccountMapping>();
        String sql = "SELECT PAMAccounts.ACCOUNT_ID, PAMAccounts.RESOURCE_ID, PAMAccounts.ACCOUNT_NAME, PAMAccounts.IS_FAVOURITE, " +
                "PAMAccounts.LAST_UPDATED_TIME, PAMAccountsMapping.ID, PAMAccountsMapping.MODULE_NAME, PAMAccountsMapping.LAST_ACCESSED_TIME " +
                "FROM PAMAccounts INNER JOIN PAMAccountsMapping ON PAMAccounts.ACCOUNT_ID = PAMAccountsMapping.ACCOUNT_ID " +
                "WHERE PAMAccounts.RESOURCE_ID = ?";
        ResultSet rs = null;
        PreparedStatement stmt = null;
        try {
            stmt = AMConnectionPool.getPreparedStatement(sql);
            stmt.setLong(1, resourceId);
            rs = AMConnectionPool.executeQuery(stmt);
            while (rs.next()) {
                Long resource_id = rs.getLong("RESOURCE_ID");
                String accountId = rs.getString("ACCOUNT_ID");
                String usrName = rs.getString("ACCOUNT_NAME");
                PAMAccount pamAccount = new PAMAccount(resource_id, accountId, usrName, null);
                pamAccount.setFavourite(rs.getBoolean("IS_FAVOURITE"));
                pamAccount.setLastModifiedTime(rs.getTimestamp("LAST_UPDATED_TIME"));
                PAMAccountMapping pamAccountMapping = new PAMAccountMapping();
                pamAccountMapping.setAccount(pamAccount);
                pamAccountMapping.setId(rs.getLong("ID"));
                pamAccountMapping.setResource_id(resource_id);
                pamAccountMapping.setModue(rs.getString("MODULE_NAME"));
                pamAccountMapping.setLast_accessed_time(rs.getTimestamp("LAST_ACCESSED_TIME"));
                pam_accounts.add(pamAccountMapping);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, stmt);
        }
        return pam_accounts;
    }

    /**
     * Rewrites NO_OF_ACCOUNTS from the object's account list, using 0 when the list is null, and
     * stamps the current time on both the row and the object. Account rows themselves are not
     * written.
     */
    public PAMResource updatePAMResource(PAMResource pam_resource) throws Exception {
        String sql = "UPDATE PAMResources SET NO_OF_ACCOUNTS = ?, LAST_UPDATED_TIME=? WHERE RESOURCE_ID = ?";
        try(PreparedStatement stmt = AMConnectionPool.getPreparedStatement(sql)) {
            stmt.setInt(1, pam_resource.getPamAccounts() != null ? pam_resource.getPamAccounts().size() : 0);
            pam_resource.setLast_updated_time(new Timestamp(System.currentTimeMillis()));
            stmt.setTimestamp(2, pam_resource.getLast_updated_time());
            stmt.setLong(3, pam_resource.getId());
            AMConnectionPool.executeUpdateStmt(stmt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pam_resource;
    }

    /**
     * The token is stored encrypted under the key name PAM_AUTH_TOKEN. This returns it decrypted,
     * or null when no row exists or decryption fails.
     */
    public String getPAMAuthToken() throws Exception {
        String authToken = null;
        ResultSet rs = null;
        PreparedStatement stmt = null;
        try {
            String query = "SELECT KEY_VALUE FROM CPKeys WHERE KEY_NAME = ?";
            stmt = AMConnectionPool.getPreparedStatement(query);
            stmt.setString(1, "PAM_AUTH_TOKEN");
            rs = AMConnectionPool.executeQuery(stmt);
            if (rs.next()) {
                authToken = CPEncryptDecryptUtil.getInstance().decrypt(rs.getString("KEY_VALUE"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, stmt);
        }
        return authToken;
    }

    public void updatePAMAuthToken(String authToken) throws Exception {
        PreparedStatement stmt = null;
        try {
            // Insert-or-update keyed on the PAM_AUTH_TOKEN name: an existing row has its value
            // replaced, otherwise a row is inserted with a new ID. The value is encrypted on both
            // paths, matching getPAMAuthToken.
            try (ResultSet rs = AMConnectionPool.executeQueryStmt("SELECT ID FROM CPKeys where KEY_NAME = 'PAM_AUTH_TOKEN'"); AutoCloseable giveBack = () -> AMConnectionPool.closeStatement(rs)) {
                if (rs.next()) {
                    stmt = AMConnectionPool.getPreparedStatement("UPDATE CPKeys SET KEY_VALUE = ? where KEY_NAME = 'PAM_AUTH_TOKEN'");
                    stmt.setString(1, CPEncryptDecryptUtil.getInstance().encrypt(authToken));
                    AMConnectionPool.executeUpdateStmt(stmt);
                } else {
                    String query = "INSERT INTO CPKeys (ID,KEY_NAME, KEY_VALUE) VALUES (?, ?, ?)";
                    stmt = AMConnectionPool.getPreparedStatement(query);
                    long id = DBQueryUtil.getLongIncrementedID("CPKeys", "ID");
                    stmt.setLong(1, id);
                    stmt.setString(2, "PAM_AUTH_TOKEN");
                    stmt.setString(3, CPEncryptDecryptUtil.getInstance().encrypt(authToken));
                    AMConnectionPool.executeUpdateStmt(stmt);
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        } finally{
            AMConnectionPool.closePreparedStatement(stmt);
        }
    }

    public void updateLastConnectionStatus(PAMTestConnectionResult testConnectionResult) throws Exception {
        PreparedStatement stmt = null;
        try {
            // Keeps a single connection status row: the first existing CP_ID is updated, otherwise
            // a row is inserted. The connected flag is stored as the string SUCCESS or FAILURE,
            // which getLastConnectionStatus compares against.
            try (ResultSet rs = AMConnectionPool.executeQueryStmt("SELECT CP_ID from CPConnectionStatus"); AutoCloseable giveBack = () -> AMConnectionPool.closeStatement(rs)) {
                if (rs.next()) {
                    stmt = AMConnectionPool.getPreparedStatement("UPDATE CPConnectionStatus SET STATUS = ?, MESSAGE = ?, LAST_UPDATED_TIME = ?, APP_CONNECTION_STATUS = ?," +
                            " APP_CONNECTION_MESSAGE = ? WHERE CP_ID=?");
                    stmt.setString(1, testConnectionResult.isConnected() ? "SUCCESS" : "FAILURE");
                    stmt.setString(2, testConnectionResult.getMessage());
                    stmt.setTimestamp(3, new Timestamp(new Date().getTime()));
                    stmt.setBoolean(4, testConnectionResult.getAppConnectionStatus());
                    stmt.setString(5, testConnectionResult.getAppConnectionMessage());
                    // rs is still open inside the try-with-resources, so the CP_ID of the row
                    // found above can be read here.
                    stmt.setLong(6, rs.getLong("CP_ID"));
                    AMConnectionPool.executeUpdateStmt(stmt);
                } else {
                    String query = "INSERT INTO CPConnectionStatus (CP_ID,STATUS, MESSAGE, LAST_UPDATED_TIME, APP_CONNECTION_STATUS, APP_CONNECTION_MESSAGE) VALUES (?, ?, ?, ?, ?, ?)";
                    stmt = AMConnectionPool.getPreparedStatement(query);
                    long id = DBQueryUtil.getLongIncrementedID("CPConnectionStatus", "CP_ID");
                    stmt.setLong(1, id);
                    stmt.setString(2, testConnectionResult.isConnected() ? "SUCCESS" : "FAILURE");
                    stmt.setString(3, testConnectionResult.getMessage());
                    stmt.setTimestamp(4, new Timestamp(new Date().getTime()));
                    stmt.setBoolean(5, testConnectionResult.getAppConnectionStatus());
                    stmt.setString(6, testConnectionResult.getAppConnectionMessage());
                    AMConnectionPool.executeUpdateStmt(stmt);
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        } finally{
            AMConnectionPool.closePreparedStatement(stmt);
        }
    }

    /**
     * Defaults to not connected with a not-tested message when no status row exists or the read
     * fails. Only STATUS, MESSAGE and the time are read; the app connection columns are not
     * returned. Any STATUS other than SUCCESS reads as not connected.
     */
    public PAMTestConnectionResult getLastConnectionStatus() throws Exception {
        PAMTestConnectionResult connectionRes = new PAMTestConnectionResult(false,"Connection is not tested yet.");
        try(ResultSet rs = AMConnectionPool.executeQueryStmt("SELECT STATUS,MESSAGE,LAST_UPDATED_TIME FROM CPConnectionStatus"); AutoCloseable giveBack = () -> AMConnectionPool.closeStatement(rs)){
            if(rs.next()){
               Boolean con = rs.getString("STATUS").equals("SUCCESS") ? true : false;
               connectionRes.setConnected(con);
               connectionRes.setMessage(rs.getString("MESSAGE"));
               Timestamp updatedTime = rs.getTimestamp("LAST_UPDATED_TIME");
               connectionRes.setLastUpdatedTime(new Date(updatedTime.getTime()));
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        return connectionRes;
    }

    /**
     * Returns the decrypted text, or an empty string for a null or empty input or when decryption
     * throws.
     */
    public String decrypt(String key) {
        String decryptText = "";
        try {
            if (key != null && !key.equals("")) {
                decryptText = CPEncryptDecryptUtil.getInstance().decrypt(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptText;
    }

    /**
     * Returns an empty string for null input or when encryption throws; an empty, non-null input
     * is still passed to the encryptor.
     */
    public String encrypt(String key) {
        String encryptText = "";
        try {
            if (key != null) {
                encryptText = CPEncryptDecryptUtil.getInstance().encrypt(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptText;
    }

    /**
     * Removes the module mappings of a named account on the resources mapped to a MOID. Matching
     * mapping IDs are collected first and then deleted with one IN statement, and when none match
     * no delete runs. The same account's mappings for other modules are kept.
     */
    public void deleteAccountMapping(Long moid, String module, String user_name) throws Exception {
        ResultSet rs = null;
        List<Long> accountMappingIds = new ArrayList<>();
        String query = "SELECT PAMAccountsMapping.ID FROM PAMResourceMapping " +
                "INNER JOIN PAMAccountsMapping ON PAMResourceMapping.RESOURCE_ID = PAMAccountsMapping.RESOURCE_ID " +
                "INNER JOIN PAMAccounts ON PAMAccountsMapping.ACCOUNT_ID = PAMAccounts.ACCOUNT_ID " +
                "WHERE PAMResourceMapping.MOID = ? AND PAMAccountsMapping.MODULE_NAME = ? AND PAMAccounts.ACCOUNT_NAME = ?";
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, moid);
            ps.setString(2, module);
            ps.setString(3, user_name);
            rs = ps.executeQuery();

            while(rs.next()) {
                accountMappingIds.add(rs.getLong("ID"));
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

         if(accountMappingIds.size() > 0){
             try(PreparedStatement ps2 = AMConnectionPool.getPreparedStatement("DELETE FROM PAMAccountsMapping WHERE ID " + DBQueryUtil.getInPreparedStmt(accountMappingIds.size()))){
                 DBQueryUtil.setLongListInPrepStmt(ps2, accountMappingIds, 1);
                 AMConnectionPool.executeUpdateStmt(ps2);
             } catch (Exception e){
                 e.printStackTrace();
             }
         }

    }

    /**
     * True when the named account on the resource has at least one mapping for the module; false
     * when it has none or the query fails.
     */
    public boolean isCredentialUsed(Long resourceId, String module, String userName) throws Exception {
        ResultSet rs = null;
        boolean isUsed = false;
        String query = "SELECT PAMAccounts.ACCOUNT_ID FROM PAMAccounts " +
                "INNER JOIN PAMAccountsMapping ON PAMAccounts.ACCOUNT_ID = PAMAccountsMapping.ACCOUNT_ID " +
                "WHERE PAMAccounts.RESOURCE_ID = ? AND PAMAccounts.ACCOUNT_NAME = ? AND PAMAccountsMapping.MODULE_NAME = ?";

        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, resourceId);
            ps.setString(2, userName);
            ps.setString(3, module);
            rs = ps.executeQuery();
            if (rs.next()) {
                isUsed = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally  {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return isUsed;
    }

    /**
     * Updates the app connection columns on every CPConnectionStatus row; if
     * updateLastConnectionStatus has not yet created a row, nothing is stored.
     */
    public void updateAppConnectionDetails(boolean connectionStatus, String connectionMsg) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("UPDATE CPConnectionStatus SET APP_CONNECTION_MESSAGE = ?, APP_CONNECTION_STATUS = ?");
            ps.setString(1, connectionMsg);
            ps.setBoolean(2, connectionStatus);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Only the mapping ID is read from the argument, so it must be set, as it is on mappings from
     * getAccountMappings or getSharedAccounts. The new time is not written back to the object.
     */
    public void updateLastAccessTime(PAMAccountMapping accMapping) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("UPDATE PAMAccountsMapping SET LAST_ACCESSED_TIME =? where ID = ?");
            ps.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
            ps.setLong(2, accMapping.getId());
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Unlike the other IN queries here, the MOID list is turned into SQL text by
     * AMSecurityUtil.getINConditionForLongVector instead of being bound as parameters, so the
     * statement has no placeholders. The ids are first copied into a Vector, the type handed to
     * that helper.
     */
    public List<Long> getPAMResourceIds(List<Long> moIds) throws Exception {
        ResultSet rs = null;
        List<Long> pamResIDs = new ArrayList<>();
        Vector moIdsVec = new Vector();
        moIdsVec.addAll(moIds);
        String query = "SELECT RESOURCE_ID from PAMResourceMapping where "+AMSecurityUtil.getINConditionForLongVector("MOID", moIdsVec);
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                pamResIDs.add(rs.getLong("RESOURCE_ID"));
            }
        } catch(Exception e){
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return pamResIDs;
    }

    /**
     * Changes status and description but leaves END_TIME as it was, unlike the two-argument
     * overload.
     */
    public void updatePAMSyncTask(Long sync_task_id, String task_status, String description) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("UPDATE PAMSyncTask SET STATUS = ?, DESCRIPTION = ? where TASK_ID = ?");
            ps.setString(1, task_status);
            ps.setString(2, description);
            ps.setLong(3, sync_task_id);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
