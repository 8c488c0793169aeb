/*
 * Keeps the Slack workspace connection and per-action Slack message settings in the database, and
 * caches the two access tokens and a resolved host name in static fields. Saving or updating the
 * connection writes one AM_INTEGRATEDPRODUCTS row whose PASSWORD and APIKEY columns hold encoded
 * tokens, then refreshes the token caches. The token getters fill an empty cache lazily from that
 * row, and deleting the connection empties both caches before removing the row. Action settings go
 * to AM_SLACK_ACTION through a generic path or an MSSQL path, and are read back joined with
 * AM_ACTIONPROFILE under different key names.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.ActionProfile;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.me.apm.server.audit.AuditUtil;

import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import org.json.JSONObject;

public class SlackActionUtil {
    /**
     * Cache of the bot token held in the PASSWORD column; null means not loaded yet or cleared,
     * and getBotAuthToken then reads the table again.
     */
    private static String botAuthToken = null;
    /**
     * Cache of the user token held in the APIKEY column; isIntegrated treats a non-null value from
     * here or from the table as a live connection.
     */
    private static String userAuthToken = null;
    /**
     * Canonical host name of slack.com, set by the first successful lookup in getfqdnHostName and
     * reused afterwards.
     */
    private static String fqdnHostName = null;

    /**
     * Inserts a new connection row with a fresh product id and the current time as LASTDC. MASID
     * stays 0 on the admin server and is the managed server index elsewhere. The token caches
     * change only when the insert throws nothing; on any exception the error is logged and the
     * caches keep their previous values.
     */
    public static void saveSlackDetailsToDB(String botToken, String userToken, JSONObject jsonResponse) {
        int newProductId = AlarmsOneUtil.getNewProductId();
        long time = System.currentTimeMillis();
        long masId = 0;
        if (!EnterpriseUtil.isAdminServer) {
            masId = EnterpriseUtil.getManagedServerIndex();
        }        
        // The PASSWORD and APIKEY placeholders are wrapped by DBQueryUtil.encode, so the tokens
        // are stored encoded and must be read through DBQueryUtil.decodeToString, as the getters
        // below do.
        String insertAddOnProductQuery = "INSERT INTO AM_INTEGRATEDPRODUCTS (ID, PRODUCT_NAME, URL, USERNAME, PASSWORD, LASTDC, MASID, APIKEY) VALUES (?,?,?,?," + DBQueryUtil.encode("?") + ",?,?," + DBQueryUtil.encode("?") + ")";
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(insertAddOnProductQuery);
            ps.setLong(1, newProductId);
            ps.setString(2, "slack");
            // A missing "url" or "user" key makes getString throw, which the catch below turns
            // into a logged error with no row written.
            ps.setString(3, jsonResponse.getString("url"));
            ps.setString(4, jsonResponse.getString("user"));
            ps.setString(5, botToken);
            ps.setLong(6, time);
            ps.setLong(7, masId);
            ps.setString(8, userToken);
            AMConnectionPool.executeUpdateStmt(ps);
            SlackActionUtil.botAuthToken = botToken;
            SlackActionUtil.userAuthToken = userToken;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            AMLog.debug("SlackActionUtil :: saveSlackDetailsToDB() | Error while executing the query. Error message is : " + ex.getMessage());
            return;
        }
        finally {
        	AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
    /**
     * Matches rows by product name only, so every "slack" row gets the new URL, user, tokens and
     * LASTDC, while ID and MASID are left as they were. The parameters share names with the static
     * fields, which is why the cache assignments are class-qualified.
     */
    public static void updateSlackDetailsToDB(String botAuthToken, String userAuthToken, JSONObject jsonResponse) {
        long time = System.currentTimeMillis();
        String updateAddOnProductQuery = "UPDATE AM_INTEGRATEDPRODUCTS SET URL=?, USERNAME=?, PASSWORD=" + DBQueryUtil.encode("?") + ", LASTDC=?, APIKEY=" + DBQueryUtil.encode("?") + " WHERE PRODUCT_NAME=?";
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(updateAddOnProductQuery);
            ps.setString(1, jsonResponse.getString("url"));
            ps.setString(2, jsonResponse.getString("user"));
            ps.setString(3, botAuthToken);
            ps.setLong(4, time);
            ps.setString(5, userAuthToken);
            ps.setString(6, "slack");
            AMConnectionPool.executeUpdateStmt(ps);
            SlackActionUtil.botAuthToken = botAuthToken;
            SlackActionUtil.userAuthToken = userAuthToken;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            AMLog.debug("SlackActionUtil :: updateSlackDetailsToDB() | Error while executing the query. Error message is : " + ex.getMessage());
            return;
        }finally {
        	AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
    /**
     * Reads the stored details first so the audit entry can name the account's user and URL; if no
     * row exists, both stay empty strings.
     */
    public static void deleteSlackInteg() {
        JSONObject slackDetails = getSlackDetails();
        String userName = "";
        String accountURL = "";
        try{
            if (slackDetails != null){
                userName = slackDetails.getString("UserName");
                accountURL = slackDetails.getString("URL");
            }
            // The caches are emptied before the DELETE runs, so later getter calls go back to the
            // table instead of returning the old tokens, even if the statement below throws.
            SlackActionUtil.botAuthToken = null;
            SlackActionUtil.userAuthToken = null;
            String deleteQuery = "DELETE FROM AM_INTEGRATEDPRODUCTS WHERE PRODUCT_NAME='slack'";
            AMConnectionPool.executeUpdateStmt(deleteQuery);
            AuditUtil au = new AuditUtil();
            au.addChangestoAudit(213, 0L, "am.slack.audit.account.deletion", new String[]{userName, accountURL}, System.currentTimeMillis());
        }
        catch(Exception ex){
            AMLog.debug("SlackActionUtil :: deleteSlackInteg() | Error in deleting Slack details in DB : " + ex.getMessage());
            ex.printStackTrace();
        }
    }
    
    /**
     * Returns the first "slack" row as a JSON object with the keys Id, ProductName, SlackAPIKey,
     * UserName and URL, or null when there is no row or the query fails before a row is read.
     * deleteSlackInteg depends on the UserName and URL keys.
     */
    public static JSONObject getSlackDetails() {
        ResultSet rs = null;
        String query = null;
        JSONObject slackDetails = null;
        try {
            query = "select ID, PRODUCT_NAME, URL, USERNAME, "+DBQueryUtil.decodeToString("APIKEY")+"AS APIKEY from AM_INTEGRATEDPRODUCTS where PRODUCT_NAME='slack'";
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                slackDetails = new JSONObject();
                slackDetails.put("Id", rs.getString("ID"));
                slackDetails.put("ProductName", "slack");
                slackDetails.put("SlackAPIKey", rs.getString("APIKEY"));
                slackDetails.put("UserName", rs.getString("USERNAME"));
                slackDetails.put("URL", rs.getString("URL"));
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            AMLog.debug("SlackActionUtil :: getSlackDetails() - Error occured while get slack details. Error message is : " + ex.getMessage());
            return slackDetails;
        }
        finally {
        	AMConnectionPool.closeResultSet(rs);
        }
        return slackDetails;
    }
    
    /**
     * Only the user token is checked. Because the getter falls back to the table, a stored row
     * counts as integrated even before anything has been cached.
     */
    public static boolean isIntegrated() {
        String userToken = getUserAuthToken();
        return userToken != null;
    }
    
    /**
     * Lazy load: when the cache is null, the decoded APIKEY is read from the table and kept. With
     * no row the cache stays null, so each call queries again. A SQLException is logged and null
     * is returned.
     */
    public static String getUserAuthToken() {
        if (SlackActionUtil.userAuthToken == null) {
            ResultSet rs = null;
            String query = "SELECT " + DBQueryUtil.decodeToString("APIKEY") + "AS APIKEY FROM AM_INTEGRATEDPRODUCTS WHERE PRODUCT_NAME = 'slack'";
            try {
                rs = AMConnectionPool.executeQueryStmt(query);
                if (rs.next()) {
                    SlackActionUtil.userAuthToken = rs.getString("APIKEY");
                }
            }
            catch (SQLException ex) {
                ex.printStackTrace();
                AMLog.logActionInfo("SlackActionUtil :: getUserAuthToken() | Error occured. Error message is : " + ex.getMessage());
            }
            finally {
            	AMConnectionPool.closeResultSet(rs);
            }
            
        }
        return SlackActionUtil.userAuthToken;
    }
    
    /**
     * Same lazy load as getUserAuthToken, but it reads the decoded PASSWORD column into the bot
     * token cache.
     */
    public static String getBotAuthToken() {
        if (SlackActionUtil.botAuthToken == null) {
            ResultSet rs = null;
            String query = "SELECT " + DBQueryUtil.decodeToString("PASSWORD") + "AS PASSWORD FROM AM_INTEGRATEDPRODUCTS WHERE PRODUCT_NAME = 'slack'";
            try {
                rs = AMConnectionPool.executeQueryStmt(query);
                if (rs.next()) {
                    SlackActionUtil.botAuthToken = rs.getString("PASSWORD");
                }
            }
            catch (SQLException ex) {
                ex.printStackTrace();
                AMLog.logActionInfo("SlackActionUtil :: getBotAuthToken() | Error occured. Error message is : " + ex.getMessage());
            }
            finally {
            	AMConnectionPool.closeResultSet(rs);
            }
            
        }
        return SlackActionUtil.botAuthToken;
    }

    /**
     * Writes or rewrites one AM_SLACK_ACTION row. The Properties keys map to columns as name to
     * USER_CHANNEL_NAME, channelId to CHANNEL_ID, sendTo to TYPE and sendAs to EXECUTIONTYPE.
     */
    public static void insertOrUpdateSlackActionTable(Properties slackActionDetails, boolean isEdit) {
        // Parsed outside any try block, so a missing or non-numeric "actionId" throws
        // NumberFormatException to the caller before any statement is prepared.
        long actionId = Integer.parseInt(slackActionDetails.getProperty("actionId"));
        PreparedStatement preparedStmt=null;
        if(DBQueryUtil.isMssql()) {  
            insertOrUpdateSlackActionForMSSQL(slackActionDetails, isEdit, actionId);
        }
        else {
            String query = "INSERT INTO AM_SLACK_ACTION(ID, USER_CHANNEL_NAME, CHANNEL_ID, TITLE_MESSAGE, DETAIL_MESSAGE, TYPE, EXECUTIONTYPE) VALUES(?,?,?,?,?,?,?)";
            if (isEdit) {
                query = "UPDATE AM_SLACK_ACTION SET USER_CHANNEL_NAME = ?, CHANNEL_ID = ?, TITLE_MESSAGE = ?, DETAIL_MESSAGE = ?, TYPE = ?, EXECUTIONTYPE = ? WHERE ID = ?";
            }
            // The counter absorbs the different placeholder orders. An INSERT takes the id at 1,
            // then name at 2 through sendAs at 7. An UPDATE puts the id at 7 and starts the fields
            // at 1, for example name at 1 and sendAs at 6.
            int i = 1;
            try {
                preparedStmt = AMConnectionPool.getPreparedStatement(query);
                if (isEdit) {
                    preparedStmt.setLong(7, actionId);
                }
                else {
                    preparedStmt.setLong(i++, actionId);
                }
                preparedStmt.setString(i++, slackActionDetails.getProperty("name"));
                preparedStmt.setString(i++, slackActionDetails.getProperty("channelId"));
                preparedStmt.setString(i++, slackActionDetails.getProperty("titleMessage"));
                preparedStmt.setString(i++, slackActionDetails.getProperty("detailMessage"));
                // A non-numeric sendTo or sendAs throws here. The catch logs the query and nothing
                // is written.
                preparedStmt.setInt(i++, Integer.parseInt(slackActionDetails.getProperty("sendTo")));
                preparedStmt.setInt(i++, Integer.parseInt(slackActionDetails.getProperty("sendAs")));
                preparedStmt.execute();
            }
            catch (Exception ex) {
                ex.printStackTrace();
                AMLog.debug("SlackActionUtil :: insertOrUpdateSlackActionTable() - Error while executing this query : " + query + " Error message is : " + ex.getMessage());
            }
            finally {
            	AMConnectionPool.closePreparedStatement(preparedStmt);
            }
          
        }
    }
    
    /**
     * Uses one of two MSSQL paths. Without NVARCHAR support, parameters are set by fixed index,
     * and the channel name is written only when it matches the "am.slack.channel.name" pattern;
     * otherwise USER_CHANNEL_NAME is set to null. With NVARCHAR support, name, title and detail
     * are bound with setNString so the driver sends them as national character data, and channelId
     * stays a plain string.
     */
    private static void insertOrUpdateSlackActionForMSSQL(Properties slackActionDetails, boolean isEdit, long actionId) {
        PreparedStatement ps = null;
        String query = null;
        try {
        	if(DBQueryUtil.isMssqlNoNVarcharSupport()) {        		        	
	            String userChannelName = null;
	            String channelName = slackActionDetails.getProperty("name");     
	            // When the pattern check fails, userChannelName keeps its null value, and that
	            // null is what is stored for the row.
	            if (AMSecurityUtil.matchPattern(channelName, "am.slack.channel.name", true)) {
	                userChannelName = slackActionDetails.getProperty("name");
	            }        
	
	            query = "INSERT INTO AM_SLACK_ACTION(ID, USER_CHANNEL_NAME, CHANNEL_ID, TITLE_MESSAGE, DETAIL_MESSAGE, TYPE, EXECUTIONTYPE) VALUES(?, ?, ?, ?, ?, ?, ?)";
	            if (isEdit) {
	                query = "UPDATE AM_SLACK_ACTION SET USER_CHANNEL_NAME = ?, CHANNEL_ID = ?, TITLE_MESSAGE = ?, DETAIL_MESSAGE = ?, TYPE = ?, EXECUTIONTYPE = ? WHERE ID = ?";
	            }
	            ps = AMConnectionPool.getPreparedStatement(query);
	            if (isEdit) {
	                ps.setString(1, userChannelName);
	                ps.setString(2, slackActionDetails.getProperty("channelId"));
	                ps.setString(3, slackActionDetails.getProperty("titleMessage"));
	                ps.setString(4, slackActionDetails.getProperty("detailMessage"));
	                ps.setInt(5, Integer.parseInt(slackActionDetails.getProperty("sendTo")));
	                ps.setInt(6, Integer.parseInt(slackActionDetails.getProperty("sendAs")));
	                ps.setLong(7, actionId);
	            }
	            else {
	                ps.setLong(1, actionId);
	                ps.setString(2, userChannelName);
	                ps.setString(3, slackActionDetails.getProperty("channelId"));
	                ps.setString(4, slackActionDetails.getProperty("titleMessage"));
	                ps.setString(5, slackActionDetails.getProperty("detailMessage"));
	                ps.setInt(6, Integer.parseInt(slackActionDetails.getProperty("sendTo")));
	                ps.setInt(7, Integer.parseInt(slackActionDetails.getProperty("sendAs")));
	            }  
	            AMConnectionPool.executeUpdateStmt(ps);
        	} else {
        		query = "INSERT INTO AM_SLACK_ACTION(ID, USER_CHANNEL_NAME, CHANNEL_ID, TITLE_MESSAGE, DETAIL_MESSAGE, TYPE, EXECUTIONTYPE) VALUES(?, ?, ?, ?, ?, ?, ? )";
        		// Same counter scheme as the generic path: the id is at 1 for an INSERT and at 7
        		// for an UPDATE, with the fields filling the remaining positions in order.
        		int i = 1;

        		 if (isEdit) {
                     query = "UPDATE AM_SLACK_ACTION SET USER_CHANNEL_NAME = ?, CHANNEL_ID = ?, TITLE_MESSAGE = ?, DETAIL_MESSAGE = ?, TYPE = ?, EXECUTIONTYPE = ? WHERE ID = ?";
                 }
                 ps = AMConnectionPool.getPreparedStatement(query);
                 if (isEdit) {
                     ps.setLong(7, actionId);
                 }
                 else {
                     ps.setLong(i++, actionId);
                 }
                 ps.setNString(i++, slackActionDetails.getProperty("name"));
                 ps.setString(i++, slackActionDetails.getProperty("channelId"));
                 ps.setNString(i++, slackActionDetails.getProperty("titleMessage"));
                 ps.setNString(i++, slackActionDetails.getProperty("detailMessage"));
                 ps.setInt(i++, Integer.parseInt(slackActionDetails.getProperty("sendTo")));
                 ps.setInt(i++, Integer.parseInt(slackActionDetails.getProperty("sendAs")));
                 AMConnectionPool.executeUpdateStmt(ps);
        	}  
        }
        catch (Exception ex) {
            AMLog.debug("SlackActionUtil :: insertOrUpdateSlackActionForMSSQL() - Error occurred in this method, Error message is : " + ex.getMessage());
            ex.printStackTrace();
        }
        finally {
        	AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Joins with AM_ACTIONPROFILE to get the action's display NAME, so an action id with no
     * profile row yields nothing. The returned keys differ from the ones
     * insertOrUpdateSlackActionTable takes: userOrChannelName, userOrChannelId, plus displayName.
     * An empty Properties means no match or an early failure.
     */
    public static Properties getSlackActionDetails(long actionId) {
        final String query = "SELECT NAME, USER_CHANNEL_NAME, CHANNEL_ID, TITLE_MESSAGE, DETAIL_MESSAGE, AM_SLACK_ACTION.TYPE, AM_SLACK_ACTION.EXECUTIONTYPE FROM AM_SLACK_ACTION, AM_ACTIONPROFILE WHERE AM_SLACK_ACTION.ID=AM_ACTIONPROFILE.ID AND AM_SLACK_ACTION.ID = ?";
        PreparedStatement preparedStmt=null;
        ResultSet rs = null;
        final Properties slackActionDetails = new Properties();
        try {
            preparedStmt = AMConnectionPool.getPreparedStatement(query);
            preparedStmt.setLong(1, actionId);
            rs = preparedStmt.executeQuery();
            // Properties rejects null values, so a null column makes setProperty throw. The catch
            // then returns whatever keys were set before that point.
            if (rs.next()) {
                slackActionDetails.setProperty("displayName", rs.getString("NAME"));
                slackActionDetails.setProperty("userOrChannelName", rs.getString("USER_CHANNEL_NAME"));
                slackActionDetails.setProperty("userOrChannelId", rs.getString("CHANNEL_ID"));
                slackActionDetails.setProperty("titleMessage", rs.getString("TITLE_MESSAGE"));
                slackActionDetails.setProperty("detailMessage", rs.getString("DETAIL_MESSAGE"));
                slackActionDetails.setProperty("sendTo", rs.getString("TYPE"));
                slackActionDetails.setProperty("sendAs", rs.getString("EXECUTIONTYPE"));
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            AMLog.logActionInfo("SlackActionUtil :: getSlackActionDetails() | Error occured while executing the query : " + query + " | Error message is : " + ex.getMessage());
            return slackActionDetails;
        }
        finally {
        	AMConnectionPool.closeResultSet(rs);
        	AMConnectionPool.closePreparedStatement(preparedStmt);
        }
        return slackActionDetails;
    }

    /**
     * Builds the action profile list for action type 21 with GETALLACTIONS and reports whether it
     * has any entries. An exception during the build is reported as true, so a failure counts as
     * in use, not unused.
     */
    public static boolean isSlackUsed() {
        final ActionProfile.ProfileBuilder profileBuilder = new ActionProfile.ProfileBuilder(21, ActionProfile.ProfileBuilder.OPERATION.GETALLACTIONS);
        try {
            final ActionProfile actionProfile = profileBuilder.build();
            if (!actionProfile.actionProfileList.isEmpty()) {
                return true;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            AMLog.debug("SlackActionUtil :: isSlackUsed() - Error occured in this method. Error message is : " + ex.getMessage());
            return true;
        }
        return false;
    }
    
    /**
     * A null additionalInfo marks a test action, which links to the action profiles page on this
     * host over https. Otherwise the ENTITY value from the "replacevalues" map in result is passed
     * to AlarmsOneUtil.getMonitorPageURL.
     */
    public static String getMonitorDetailsPageURL(final Hashtable result, final Hashtable additionalInfo) {
        final String protocol = "https";
        // Read from the system properties with no default, so an unset ssl.port shows up as "null"
        // in the test-action URL.
        final String apm_port = System.getProperty("ssl.port");
        String monitorDetailsPageURL = "";
        final boolean isTestAction = additionalInfo == null;
        if (isTestAction) {
            monitorDetailsPageURL = protocol + "://" + Constants.getAppHostName() + ":" + apm_port + "/adminAction.do?method=showActionProfiles&haid=null";
        }
        else {
            // In this branch result must hold a "replacevalues" HashMap; a missing map makes the
            // next line throw NullPointerException to the caller.
            final HashMap<String, String> replaceValues = (HashMap<String, String>) result.get("replacevalues");
            final String entity = replaceValues.get("ENTITY");
            monitorDetailsPageURL = AlarmsOneUtil.getMonitorPageURL(entity);
        }
        return monitorDetailsPageURL;
    }
    
    
    /**
     * Resolves slack.com once and caches its canonical name. A lookup failure returns the literal
     * "slack.com" without caching it, so the next call tries the lookup again.
     */
    public static String getfqdnHostName() {
		if (SlackActionUtil.fqdnHostName == null) {
			try {
				SlackActionUtil.fqdnHostName = InetAddress.getByName("slack.com").getCanonicalHostName();
			} catch (Exception e) {
				AMLog.debug(
						"SlackActionUtil :: getfqdnHostName() | Getting fqdnHostName for hostStr = slack.com | Error occurred, error message is : "
								+ e.getMessage());
				return("slack.com");
			}
		}
		return SlackActionUtil.fqdnHostName;
	}

}
