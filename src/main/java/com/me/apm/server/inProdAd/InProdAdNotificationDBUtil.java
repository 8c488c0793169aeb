/*
 * Keeps in-product announcement ads in memory and in two tables: AM_INPRODAD_DETAILS holds the ads
 * keyed by CREATOR_ID, and AM_CLOSEDAD_DETAILS holds the ads each user has closed. One shared
 * instance loads every ad row into an ordered map when it is built. It also holds a separate list
 * of creator ids that currently pass the timing check, and caches each user's closed ids after the
 * first lookup. Inserts, updates and deletes go straight to the tables; the map's column values
 * change in memory only through loadInProdAnnouncementProps and updateShowCurrentAdProp.
 * getAllValidAdsList combines all of this state to pick the ads for one user, country and ad type,
 * and each method that reaches the database catches, prints and logs its exceptions without
 * rethrowing.
 */
package com.me.apm.server.inProdAd;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ReportDataUtilities;
import com.me.apm.server.inProdAd.util.InProdAdNotificationUtil;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class InProdAdNotificationDBUtil {

    /**
     * Ad properties keyed by CREATOR_ID, in the order the select returned the rows;
     * loadInProdAnnouncementProps replaces the whole map.
     */
    private LinkedHashMap<Long, Properties> adNotificationMap = null;
    /**
     * Created lazily by getInstance.
     */
    private static InProdAdNotificationDBUtil dbUtil = null;
    /**
     * Creator ids that passed the time-window check in updateReadyToShowAds; getAllValidAdsList
     * shows only ads whose id is in this list.
     */
    private LinkedList<Long> criMatchedAds = null;
    /**
     * Closed creator ids per user id string, filled on the first getClosedAdsByUser call for a
     * user and extended by addADClosed.
     */
    private LinkedHashMap<String, List<Long>> closedAdsCache = null;
    /**
     * Used only to turn the start and end time strings into milliseconds.
     */
    InProdAdNotificationUtil util = null;

    /**
     * Columns are read by name in loadInProdAnnouncementProps, so their order in the table does
     * not matter there.
     */
    private static String selectAllAdsQuery = "select * from AM_INPRODAD_DETAILS";

    /**
     * The fourteen placeholders are bound by position in addInProdAdDetailsInDB, in this column
     * order.
     */
    private static String addInProdAdQuery = "insert into AM_INPRODAD_DETAILS (AD_ID,CREATOR_ID,AD_TYPE,SHOW_CURRENT_AD,LAST_MODIFIED_TIME,AD_HYPERLINK,TRANSLATED_HYPERLINK,AD_TEXT,TRANSLATED_TEXT,AD_BANNER_PATH,START_TIME,END_TIME,AD_PROPERTY,COUNTRY) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Matches on CREATOR_ID, not AD_ID, so every row with that creator id is updated.
     */
    private static String updateInProdAdQuery = "update AM_INPRODAD_DETAILS set AD_TYPE=?, SHOW_CURRENT_AD=?, LAST_MODIFIED_TIME=?, AD_HYPERLINK=?, TRANSLATED_HYPERLINK=?, AD_TEXT=?, TRANSLATED_TEXT=?, AD_BANNER_PATH=?, START_TIME=?, END_TIME=?, AD_PROPERTY=?, COUNTRY=? where CREATOR_ID=?";

    private static String updateShowCurrentAdQuery = "update AM_INPRODAD_DETAILS set SHOW_CURRENT_AD=? where CREATOR_ID=?";

    private static String addClosedAdQuery = "insert into AM_CLOSEDAD_DETAILS (CREATOR_ID,USERID,MODIFIED_TIME) values (?,?,?)";

    /**
     * The join limits the result to closed records whose ad still has a row in
     * AM_INPRODAD_DETAILS.
     */
    private static String selectClosedAdsForUserQuery = "select AM_CLOSEDAD_DETAILS.CREATOR_ID FROM AM_INPRODAD_DETAILS join AM_CLOSEDAD_DETAILS ON AM_INPRODAD_DETAILS.CREATOR_ID=AM_CLOSEDAD_DETAILS.CREATOR_ID and USERID=?";

    /**
     * Synchronized so that concurrent first calls build only one instance and run only one initial
     * load from the database.
     */
    public static synchronized InProdAdNotificationDBUtil getInstance() {

        if (dbUtil == null) {
            dbUtil = new InProdAdNotificationDBUtil();
        }
        return dbUtil;
    }

    private InProdAdNotificationDBUtil() {

        adNotificationMap = new LinkedHashMap<Long, Properties>();
        // Runs the first full load, so the instance already holds the ads when getInstance returns
        // it.
        loadInProdAnnouncementProps();
        criMatchedAds = new LinkedList<Long>();
        closedAdsCache = new LinkedHashMap<>();
        util = InProdAdNotificationUtil.getInstance();
    }

    /**
     * Maintains the List of Ads which met the timings and useridenfication criterias. i.e... Ads which are ready to show.
     * 
     * @param creatorId
     * @param isToAdd
     * @param creatorProps
     */
    public void updateReadyToShowAds(final Long creatorId, boolean isToAdd, final Properties creatorProps) {

        // The window check reads the lowercase startTime and endTime keys of creatorProps, which
        // util turns into milliseconds; both bounds are inclusive.
        final Long currentTime = System.currentTimeMillis();
        final boolean isCurrentAd = currentTime >= util.getTimeInMillis((String) creatorProps.get("startTime")) && currentTime <= util.getTimeInMillis((String) creatorProps.get("endTime"));
        boolean doesExist = criMatchedAds.contains(creatorId);
        // An add request outside the window becomes a removal. For example, with start 1000, end
        // 2000, now 2500 and isToAdd true, isCurrentAd is false, so the id is removed if it is
        // present.
        isToAdd = isToAdd && isCurrentAd;
        // The doesExist check keeps each id in the list at most once; status only records whether
        // the list changed and is used just for the log.
        boolean status = isToAdd ? !doesExist && criMatchedAds.add(creatorId) : doesExist && criMatchedAds.remove(creatorId);
        AMLog.info("InProdAdNotificationDBUtil :: updateReadyToShowAds() :: creatorId=" + creatorId + " isToAdd=" + isToAdd + " doesExist Already=" + doesExist + " returning status=" + status);
    }

    /**
     * This method deletes the given List of NotificationId from CriMatchedAds List.
     * 
     * @param deleteList
     */
    public void deleteFromReadyToShowAds(final List<Long> deleteList) {

        // Removes every occurrence of each listed id; ids that are not in the list are ignored.
        criMatchedAds.removeAll(deleteList);
    }

    /**
     * Loads all the notification details from DB into a new map, replacing the existing one.
     */
    public void loadInProdAnnouncementProps() {

        ResultSet rs = null;
        // The field is replaced before the query runs, so if reading fails midway the map holds
        // only the rows read so far.
        adNotificationMap = new LinkedHashMap<Long, Properties>();
        try {
            rs = com.adventnet.appmanager.db.AMConnectionPool.executeQueryStmt(selectAllAdsQuery);
            while (rs.next()) {
                Long creatorId = rs.getLong("CREATOR_ID");
                Properties loginNotificationProps = new Properties();
                // getLong returns 0 for a SQL NULL, so a missing LAST_MODIFIED_TIME is stored as
                // 0.
                Long lmt = rs.getLong("LAST_MODIFIED_TIME");
                // Properties is a Hashtable, so every put needs a non-null value. A null
                // SHOW_CURRENT_AD, AD_TYPE, START_TIME, END_TIME or COUNTRY column is left out of
                // the ad's properties instead.
                loginNotificationProps.put("CREATOR_ID", rs.getLong("CREATOR_ID"));
                loginNotificationProps.put("LAST_MODIFIED_TIME", lmt);
                putIfNotNull(loginNotificationProps, "AD_TYPE", rs.getString("AD_TYPE"));
                putIfNotNull(loginNotificationProps, "SHOW_CURRENT_AD", rs.getString("SHOW_CURRENT_AD"));
                loginNotificationProps.put("AD_BANNER_PATH", rs.getString("AD_BANNER_PATH") == null ? "" : rs.getString("AD_BANNER_PATH"));
                // A non-null translated hyperlink replaces the base one under the single
                // AD_HYPERLINK key; when neither column is set, the value is an empty string.
                String translatedHyperLink = rs.getString("TRANSLATED_HYPERLINK") == null ? null : rs.getString("TRANSLATED_HYPERLINK");
                String adHyperLink = rs.getString("AD_HYPERLINK") == null ? "" : rs.getString("AD_HYPERLINK");
                loginNotificationProps.put("AD_HYPERLINK", (translatedHyperLink != null) ? translatedHyperLink : adHyperLink);
                String translatedText = rs.getString("TRANSLATED_TEXT") == null ? null : rs.getString("TRANSLATED_TEXT");
                String adText = rs.getString("AD_TEXT") != null ? rs.getString("AD_TEXT") : " ";
                // The same rule applies to text: the translated text wins, and when neither column
                // is set AD_TEXT becomes a single space.
                loginNotificationProps.put("AD_TEXT", (translatedText != null) ? translatedText : adText);
                putIfNotNull(loginNotificationProps, "START_TIME", rs.getString("START_TIME"));
                putIfNotNull(loginNotificationProps, "END_TIME", rs.getString("END_TIME"));
                loginNotificationProps.put("AD_PROPERTY", (rs.getString("AD_PROPERTY") != null ? rs.getString("AD_PROPERTY") : ""));
                putIfNotNull(loginNotificationProps, "COUNTRY", rs.getString("COUNTRY"));
                // A repeated CREATOR_ID overwrites the earlier row's properties, but the key keeps
                // its first position in the map.
                adNotificationMap.put(creatorId, loginNotificationProps);
            }

        }

        catch (Exception ex) {
            ex.printStackTrace();
            AMLog.debug("InProdAdNotificationDBUtil :: loadInProdAnnouncementProps() :: Error loading In-prod announcment details: " + ex.getMessage());
        }
        finally {
            AMConnectionPool.closeStatement(rs);
        }
        AMLog.info("InProdAdNotificationDBUtil :: loadInProdAnnouncementProps() :: Ready to show list=" + criMatchedAds + " notificationMap:" + adNotificationMap);
    }

    /**
     * This method is used to insert the new In-prod announcement details to AM_INPRODAD_DETAILS table.
     * 
     * @param adDetails
     * @throws Exception
     */
    public void addInProdAdDetailsInDB(final Properties adDetails) throws Exception {

        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement(addInProdAdQuery);
            // AD_ID comes from DBQueryUtil.getIncrementedID on the table, while CREATOR_ID is
            // taken from the caller.
            ps.setLong(1, DBQueryUtil.getIncrementedID("AD_ID", "AM_INPRODAD_DETAILS"));
            ps.setLong(2, (Long) adDetails.get("CREATOR_ID"));
            ps.setString(3, (String) adDetails.get("AD_TYPE"));
            // New ads always start with SHOW_CURRENT_AD set to 1.
            ps.setInt(4, 1);
            ps.setLong(5, (Long) adDetails.get("LAST_MODIFIED_TIME"));
            // Only one value of each base/translated pair is stored. When a translated value is
            // present the base column is written as NULL; otherwise the base value is written and
            // the translated column is NULL. loadInProdAnnouncementProps reads them back with the
            // same preference.
            if (adDetails.get("TRANSLATED_HYPERLINK") != null) {
                ps.setNull(6, Types.VARCHAR);
                ps.setString(7, (String) adDetails.get("TRANSLATED_HYPERLINK"));
            }
            else {
                ps.setString(6, (String) adDetails.get("AD_HYPERLINK"));
                ps.setNull(7, Types.VARCHAR);
            }
            if (adDetails.get("TRANSLATED_TEXT") != null) {
                ps.setNull(8, Types.VARCHAR);
                ps.setString(9, (String) adDetails.get("TRANSLATED_TEXT"));
            }
            else {
                ps.setString(8, (String) adDetails.get("AD_TEXT"));
                ps.setNull(9, Types.VARCHAR);
            }
            if (adDetails.get("AD_BANNER_PATH") != null) {
                ps.setString(10, (String) adDetails.get("AD_BANNER_PATH"));
            }
            else {
                ps.setNull(10, Types.VARCHAR);
            }
            // START_TIME and END_TIME must be Long values here. A missing or differently typed
            // value throws in the unboxing cast, and the catch below logs it, so the row is not
            // inserted.
            ps.setLong(11, (Long) adDetails.get("START_TIME"));
            ps.setLong(12, (Long) adDetails.get("END_TIME"));
            ps.setString(13, (String) adDetails.get("AD_PROPERTY"));
            ps.setString(14, (String) adDetails.get("COUNTRY"));
            ps.executeUpdate();
        }

        catch (Exception ex) {
            ex.printStackTrace();
            AMLog.debug("InProdAdNotificationDBUtil :: addInProdAdDetailsInDB() :: Error inserting In-prod announcement details: " + ex.getMessage());
        }
        finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * This method is used to update the In-prod announcement details in AM_INPRODAD_DETAILS table.
     * 
     * @param adDetails
     * @throws Exception
     */
    public void updateInProdAdDetailsInDB(final Properties adDetails) throws Exception {

        PreparedStatement ps = null;
        try {
            // Unlike the insert, all four hyperlink and text columns are written exactly as given,
            // so the caller decides which value of each pair is null.
            ps = AMConnectionPool.getConnection().prepareStatement(updateInProdAdQuery);
            final Long creatorId = (Long) adDetails.get("CREATOR_ID");
            ps.setString(1, (String) adDetails.get("AD_TYPE"));
            // An update sets SHOW_CURRENT_AD back to 1.
            ps.setInt(2, 1);
            ps.setLong(3, (Long) adDetails.get("LAST_MODIFIED_TIME"));
            ps.setString(4, (String) adDetails.get("AD_HYPERLINK"));
            ps.setString(5, (String) adDetails.get("TRANSLATED_HYPERLINK"));
            ps.setString(6, (String) adDetails.get("AD_TEXT"));
            ps.setString(7, (String) adDetails.get("TRANSLATED_TEXT"));
            ps.setString(8, (String) adDetails.get("AD_BANNER_PATH"));
            ps.setLong(9, (Long) adDetails.get("START_TIME"));
            ps.setLong(10, (Long) adDetails.get("END_TIME"));
            ps.setString(11, (String) adDetails.get("AD_PROPERTY"));
            ps.setString(12, (String) adDetails.get("COUNTRY"));
            ps.setLong(13, creatorId);
            // The in-memory map is not changed by this update; loadInProdAnnouncementProps reloads
            // it from the table.
            ps.executeUpdate();
        }

        catch (Exception ex) {
            ex.printStackTrace();
            AMLog.debug("InProdAdNotificationDBUtil :: updateInProdAdDetailsInDB() :: Error updating In-prod announcement details: " + ex.getMessage());
        }
        finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Turns off the SHOW_CURRENT_AD prop of the given ad in DB and Map.
     * 
     * @param creatorId
     */
    public void updateShowCurrentAdProp(final long creatorId) {

        PreparedStatement ps = null;
        try {
            // The database row is updated before the map. If creatorId has no map entry, the row
            // still changes and the failed map lookup ends in the catch block.
            ps = AMConnectionPool.getConnection().prepareStatement(updateShowCurrentAdQuery);
            ps.setInt(1, 0);
            ps.setLong(2, creatorId);
            ps.executeUpdate();
            // Stored as the string "0" to match the string form that loadInProdAnnouncementProps
            // reads and that getAllValidAdsList compares with "1".
            adNotificationMap.get(creatorId).put("SHOW_CURRENT_AD", "0");
        }

        catch (Exception ex) {
            ex.printStackTrace();
            AMLog.debug("InProdAdNotificationDBUtil :: updateShowCurrentAdProp() :: Error updating SHOW_CURRENT_AD in In-prod announcement details: " + ex.getMessage());
        }
        finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Deletes the given ads from DB, from the ready-to-show list and their images.
     * 
     * @param oldCreatorIds
     * @throws Exception
     */
    public void deleteOtherExistingAds(final List<Long> oldCreatorIds) throws Exception {

        try {
            // A null or empty list does nothing.
            if (oldCreatorIds != null && oldCreatorIds.size() > 0) {
                AMLog.info("InProdAdNotificationDBUtil :: deleteOtherExistingAds () :: Deletting the creatorIds: " + oldCreatorIds);
                // The same id string is used for the IN clauses of both tables.
                final String oldCreatorIdsStr = ReportDataUtilities.getCommaSeparatedIds(oldCreatorIds);
                AMConnectionPool.executeUpdateStmt("delete from AM_INPRODAD_DETAILS where CREATOR_ID in " + oldCreatorIdsStr);
                // Closed-ad records for the removed ads are deleted too, so closed lists read from
                // the table stop listing them; entries already in closedAdsCache and
                // adNotificationMap are not touched here.
                AMConnectionPool.executeUpdateStmt("delete from AM_CLOSEDAD_DETAILS where CREATOR_ID in " + oldCreatorIdsStr);
                AMLog.info("InProdAdNotificationDBUtil :: deleteOtherExistingAds () :: Deleted Old entries from DB.");
                deleteFromReadyToShowAds(oldCreatorIds);
                AMLog.info("InProdAdNotificationDBUtil :: deleteOtherExistingAds () :: Deleted Old entries Image from Directory.");
                // Image files for the ids are removed last, through InProdAdNotificationTask,
                // after the rows and the ready-list entries.
                InProdAdNotificationTask.getInstance().deleteOlderImages(oldCreatorIds);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            AMLog.debug("InProdAdNotificationDBUtil :: deleteOtherExistingAds() :: Error deleting creator Ids: " + ex.getMessage());
        }
    }

    /**
     * Returns the last modified time of every loaded ad, keyed by creator id
     * 
     * @return Map<Long, Long>
     */
    public Map<Long, Long> getAllExistingModifiedTime() {

        // A plain HashMap, so the creator-id order of adNotificationMap is not kept in the result.
        final Map<Long, Long> map = new HashMap<Long, Long>();
        Iterator<Long> it = adNotificationMap.keySet().iterator();
        while (it.hasNext()) {
            Long creatorId = it.next();
            Properties prop = adNotificationMap.get(creatorId);
            // loadInProdAnnouncementProps always puts LAST_MODIFIED_TIME as a Long, which makes
            // this cast hold for loaded ads.
            Long lmt = (Long) prop.get("LAST_MODIFIED_TIME");
            map.put(creatorId, lmt);
        }
        AMLog.info("InProdAdNotificationDBUtil :: getAllExistingModifiedTime () :: returning all ModifiedTime =" + map);
        return map;
    }

    /**
     * Accepts only creator ids present in the currently loaded map, so an ad inserted since the
     * last load is rejected.
     */
    private boolean isValidCreatorId(final Long creatorId) {

        try {
            return adNotificationMap != null && adNotificationMap.containsKey(creatorId);
        }
        catch (Exception ex) {
            AMLog.debug("InProdAdNotificationDBUtil :: isValidCreatorId() :: Error validating creator ID: " + creatorId + " Error: " + ex.getMessage());
            return false;
        }
    }

    /**
     * Records that a user closed the given ads. Ids are parsed from strings, unknown ones are
     * skipped, and the rest are inserted in one batch and added to the user's cached list. Nothing
     * is written when the list is null or empty or userId is null.
     */
    public void addADClosed(final String userId, final List<String> creatorIdsList) {

        PreparedStatement ps = null;
        ResultSet rs = null;
        // The user's current closed list is fetched first, from the cache or the table; when it
        // comes from the cache, the adds below change that cached list object directly.
        final List<Long> closedAdList = getClosedAdsByUser(userId);
        try {
            if (creatorIdsList != null && !creatorIdsList.isEmpty() && userId != null) {
                AMLog.info("InProdAdNotificationDBUtil :: addADClosed() :: Going to close Ads:" + creatorIdsList + " for userId:" + userId);
                ps = AMConnectionPool.getConnection().prepareStatement(addClosedAdQuery);
                for (final String s : creatorIdsList) {
                    // A non-numeric id throws here and sends the whole call to the catch block
                    // before the batch runs, so none of the ids are written.
                    Long creatorId = Long.parseLong(s);
                    if (!isValidCreatorId(creatorId)) {
                        AMLog.debug("InProdAdNotificationDBUtil :: addADClosed() :: Invalid creator ID: " + creatorId + ". Skipping insertion.");
                        continue;
                    }
                    ps.setLong(1, creatorId);
                    ps.setLong(2, Long.parseLong(userId));
                    ps.setLong(3, System.currentTimeMillis());
                    ps.addBatch();
                    closedAdList.add(creatorId);
                }
                // The batch runs once after the loop; if every id was skipped, it is empty.
                ps.executeBatch();
                ps.clearBatch();
                // Storing the list again makes it the cached entry, even when getClosedAdsByUser
                // built it fresh after a failed query.
                closedAdsCache.put(userId, closedAdList);
            }
        }

        catch (Exception ex) {
            ex.printStackTrace();
            AMLog.debug("InProdAdNotificationDBUtil :: addADClosed() :: Error inserting closed ad entries for creator Ids: " + creatorIdsList + " Error:" + ex.getMessage());
        }
        finally {
            AMConnectionPool.closePreparedStatement(ps);
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Returns the cached list object for the user when present; otherwise it queries the table and
     * caches the result. A failed query, including one with a non-numeric userId, returns an empty
     * list that is not cached, so the next call queries again.
     */
    private List<Long> getClosedAdsByUser(final String userId) {

        if (closedAdsCache != null && closedAdsCache.get(userId) != null) {
            return closedAdsCache.get(userId);
        }
        final List<Long> closedAdList = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement(selectClosedAdsForUserQuery);
            ps.setLong(1, Long.parseLong(userId));
            rs = ps.executeQuery();
            while (rs.next()) {
                closedAdList.add(rs.getLong("CREATOR_ID"));
            }
            closedAdsCache.put(userId, closedAdList);
        }
        catch (Exception ex) {
            AMLog.debug("InProdAdNotificationDBUtil :: getClosedAdsByUser() :: Error getting closedAds for userId:" + userId);
            ex.printStackTrace();
        }
        finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        AMLog.info("InProdAdNotificationDBUtil :: getClosedAdsByUser() :: Ads closed by the user:+" + userId + " list is=>" + closedAdList);
        return closedAdList;
    }

    /**
     * Picks the ads to show. It requires the loginSlider global setting to be absent or true, then
     * filters the loaded ads by show flag, ready list, the user's closed ads, country and
     * requested type. Image ads also need their banner file on disk, and an error leaves the list
     * as built so far.
     */
    public List<Properties> getAllValidAdsList(final String reqAdType, final String userId, String browserCountry) {

        final ArrayList<Properties> returnList = new ArrayList<Properties>();
        try {
            if (!DBUtil.hasGlobalConfigValue("loginSlider") || DBUtil.getGlobalConfigValueasBoolean("loginSlider")) {
                // With no user id, no ad counts as closed.
                List<Long> closedAds = ((userId != null) && (!"".equals(userId))) ? getClosedAdsByUser(userId) : new ArrayList<Long>();
                // A missing browser country becomes "All", which later matches only ads whose
                // upper-cased COUNTRY is "ALL" or contains "ALL"; for example, an ad with COUNTRY
                // "IN,US" is then not shown.
                browserCountry = ((browserCountry != null) && (!"".equals(browserCountry))) ? EnterpriseUtil.decodeString(browserCountry) : "All";
                Iterator<Long> it = adNotificationMap.keySet().iterator();
                while (it.hasNext()) {

                    Long creatorId = it.next();
                    Properties prop = adNotificationMap.get(creatorId);
                    String toShow_ad = (String) prop.get("SHOW_CURRENT_AD");
                    boolean toShow = toShow_ad != null && "1".equalsIgnoreCase(toShow_ad);
                    // An ad loaded without a COUNTRY has no key, so the default "All" makes it
                    // match every browser country.
                    String dbCountry = prop.getProperty("COUNTRY", "All");
                    // Both countries are upper-cased first, so the contains check in
                    // isCountryMatched ignores case.
                    if (toShow && !closedAds.contains(creatorId) && criMatchedAds.contains(creatorId) && isCountryMatched(dbCountry.toUpperCase(), browserCountry.toUpperCase())) {
                        String adtype = prop.getProperty("AD_TYPE");
                        // The type comparison ignores case, and a null requested type matches
                        // nothing.
                        if (reqAdType != null && adtype != null && reqAdType.equalsIgnoreCase(adtype)) {
                            if ("Image".equalsIgnoreCase(adtype)) {
                                // AD_BANNER_PATH is "" for ads loaded without a banner, and new
                                // File("").exists() is false, so such image ads are left out.
                                File adFile = new File((String) prop.get("AD_BANNER_PATH"));
                                if (adFile.exists()) {
                                    // adImgPath is put on the map's own Properties object, so it
                                    // stays on the ad for later calls as well as appearing in the
                                    // returned entry.
                                    String adImgPath = "/images/inProdAd/ITOMEvents_" + prop.get("CREATOR_ID") + ".jpg";
                                    prop.put("adImgPath", adImgPath);
                                    returnList.add(prop);
                                }
                            }
                            else {
                                returnList.add(prop);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            AMLog.debug("InProdAdNotificationDBUtil :: getAllValidAdsList() :: Errro getting validadsList: " + ex.getMessage());
        }
        AMLog.info("InProdAdNotificationDBUtil :: getAllValidAdsList() :: List of Ads after excluding the closed announcements is:+" + returnList + " where criMatchedAds=" + criMatchedAds);
        return returnList;
    }

    /**
     * Checks whether the country stored in DB contains the browser country or is "All"
     * 
     * @param dbCountry
     * @param browserCountry
     * @return boolean
     */
    private boolean isCountryMatched(final String dbCountry, final String browserCountry) {

        // This is a substring match on the upper-cased values: dbCountry "IN,US" matches browser
        // "US" and also "IN", and "INDIA" matches "IN".
        return dbCountry.contains(browserCountry) || dbCountry.equalsIgnoreCase("All");
    }

    /**
     * Leaves the key absent for a null value; getAllValidAdsList relies on that absence for its
     * COUNTRY default.
     */
    private static void putIfNotNull(final Properties props, final String key, final Object value) {

        if (value != null) {
            props.put(key, value);
        }
    }
}
