package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.zoho.ear.common.util.RandomGenerator;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;

public final class DBUtil {

	private static Map<String, Boolean> isAgentCache;
	private static ConcurrentHashMap<String, String> hostConfigurationCache;
    private static final List<Integer> HOST_CONFIG_CACHED_ATTRS;
    /**
     * Only rows that are found are cached. An unknown or non-numeric resourceId is queried again
     * on every call and yields false.
     */
    public static boolean isAgent(String resourceId) {
        if (isAgentCache.containsKey(resourceId)) {
            return isAgentCache.get(resourceId).booleanValue();
        }

        ResultSet resultSet = null;
        PreparedStatement ps = null;
        boolean isAgent = false;
        try {
            String queryString = "SELECT ISAGENT FROM AM_HOSTINFO WHERE RESOURCEID=?";
            ps = AMConnectionPool.getPreparedStatement(queryString);
            ps.setLong(1, Long.parseLong(resourceId));
            resultSet = AMConnectionPool.executeQuery(ps);

            if (resultSet.next()) {
                isAgent = resultSet.getInt("ISAGENT") == 1;
                isAgentCache.put(resourceId, isAgent);
            }
        } catch (Exception e) {
            AMLog.serverAgentErr("isAgent : Error occurred while checking if monitor is agent-based for resourceId " + resourceId,e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(resultSet, ps);
        }

        return isAgent;
    }

	/**
	 * Method to invalidate the cache for a specific resource ID.
	 * This method should be called when isAgent status is changed.
	 *
	 * @param resourceId the resource ID to invalidate from cache
	 */
	public static void invalidateIsAgentCache(String resourceId) {
		isAgentCache.remove(resourceId);
	}
	
	/**
	 * Method to update the cached agent status for a specific resource ID.
	 *
	 * @param resourceId the resource ID to update in cache
	 * @param isAgentValue the new agent status (true = agent, false = agentless)
	 */
	public static void updateIsAgentCache(String resourceId, boolean isAgentValue) {
		isAgentCache.put(resourceId, isAgentValue);
	}

	/**
	 * Method to clear the entire isAgent cache.
	 */
	public static void clearIsAgentCache() {
		isAgentCache.clear();
	}
	
	/**
	 * Method to populate the isAgent cache with all resource IDs from the database.
	 * This method fetches all resource IDs and their agent status in a single query
	 * and stores them in the cache for faster subsequent lookups.
	 */
	public static void populateIsAgentCache() {
		ResultSet resultSet = null;
		PreparedStatement ps = null;
		int recordsLoaded = 0;
		try { 
			String queryString = "SELECT RESOURCEID, ISAGENT FROM AM_HOSTINFO";
			ps = AMConnectionPool.getPreparedStatement(queryString);
			resultSet = AMConnectionPool.executeQuery(ps);
			
			while (resultSet.next()) {
				// Keys come from getString, so callers of isAgent must pass resourceId in the same
				// text form to hit the cache.
				String resourceId = resultSet.getString("RESOURCEID");
				boolean isAgent = resultSet.getInt("ISAGENT") == 1;
				updateIsAgentCache(resourceId, isAgent);
				recordsLoaded++;
			}
			
			AMLog.debug("DBUtil :: populateIsAgentCache : Successfully loaded " + recordsLoaded + " records into isAgent cache");
		} catch (Exception e) {
			AMLog.debug("DBUtil :: populateIsAgentCache : Error occurred while populating isAgent cache", e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(resultSet, ps);
		}
	}

	/**
	 * Null or empty input returns an empty map without a query. On error the rows read so far are
	 * returned and the exception is not rethrown.
	 */
	public static Map<Long, String> getResourceIdsAndDisplayNameForIds(List<Long> resourceIds) throws SQLException {
		Map<Long, String> resourceIdDisplayName = new HashMap<>();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			if(resourceIds != null && !resourceIds.isEmpty()) {
				String query = "SELECT RESOURCEID, DISPLAYNAME FROM AM_ManagedObject WHERE RESOURCEID" + DBQueryUtil.getInPreparedStmt(resourceIds.size());

				ps = AMConnectionPool.getPreparedStatement(query);
				for (int i = 0; i < resourceIds.size(); i++) {
					ps.setLong(i + 1, resourceIds.get(i));
				}
				rs = ps.executeQuery();
				while (rs.next()) {
					resourceIdDisplayName.put(rs.getLong("RESOURCEID"), rs.getString("DISPLAYNAME"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

		return resourceIdDisplayName;
	}

	public static Map<Long, HashMap<String, String>> getDisplayNameAndTypeForResourceIds(List<Long> resourceIds, boolean enableBatching, int batchSize) {
		Map<Long, HashMap<String, String>> resourceDetails = new HashMap<>();
		if (resourceIds == null || resourceIds.isEmpty()) {
			AMLog.info("DBUtil::getDisplayNameAndTypeForResourceIds::Input resourceIds is null or empty");
			return resourceDetails;
		}
		// batchSize must be positive when batching is enabled. With 250 ids and batchSize 100 the
		// batches hold 100, 100 and 50 ids and are logged as 1 to 3.
		if (enableBatching && resourceIds.size() > batchSize) {
			// Process in batches
			for (int i = 0; i < resourceIds.size(); i += batchSize) {
				int endIndex = Math.min(i + batchSize, resourceIds.size());
				// subList is a view of resourceIds, so the list must not be structurally changed
				// while the loop runs.
				List<Long> batchIds = resourceIds.subList(i, endIndex);
				Map<Long, HashMap<String, String>> batchResults = DBUtil.fetchResourceDetailsInBatch(batchIds);
				resourceDetails.putAll(batchResults);
				AMLog.info("DBUtil::getDisplayNameAndTypeForResourceIds::Fetched display name and type for batch " + (i / batchSize + 1) + " with " + batchIds.size() + " resource IDs");
			}
		} else {
			resourceDetails = DBUtil.fetchResourceDetailsInBatch(resourceIds);
		}
		return resourceDetails;
	}

	/**
	 * Each value map holds the keys displayName and monitorType. IDs with no row are absent, and
	 * duplicate IDs collapse to one entry.
	 */
	private static Map<Long, HashMap<String, String>> fetchResourceDetailsInBatch(List<Long> batchIds) {
		Map<Long, HashMap<String, String>> batchDetails = new HashMap<>();
		String query = "SELECT RESOURCEID, DISPLAYNAME, TYPE FROM AM_ManagedObject WHERE RESOURCEID" + DBQueryUtil.getInPreparedStmt(batchIds.size());
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			for (int i = 0; i < batchIds.size(); i++) {
				ps.setLong(i + 1, batchIds.get(i));
			}
			rs = ps.executeQuery();
			while (rs.next()) {
                // A failure on one row is logged and skipped so the remaining rows are still
                // collected.
                try {
                    Long resourceId = rs.getLong("RESOURCEID");
                    String displayName = rs.getString("DISPLAYNAME");
                    String type = rs.getString("TYPE");
                    HashMap<String, String> details = new HashMap<>();
                    details.put("displayName", displayName);
                    details.put("monitorType", type);
                    batchDetails.put(resourceId, details);
                } catch (Exception e) {
                    AMLog.debug("DBUtil::fetchResourceDetailsInBatch::Error processing resource ID: " + rs.getLong("RESOURCEID") + " - " + e.getMessage());
            }
			}
		} catch (Exception e) {
			AMLog.debug("DBUtil::fetchResourceDetailsInBatch::Exception occurred while fetching display name and type for batch of resource ids:" + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return batchDetails;
	}

	public static Map<Long, Long> getParentIdsForChildMos(List<Long> resourceIds) throws SQLException {
		Map<Long, Long> parentResId = new HashMap<Long, Long>();
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {

			if(resourceIds != null && !resourceIds.isEmpty()) {
				String query = "select CHILDID,PARENTID from AM_PARENTCHILDMAPPER where CHILDID" + DBQueryUtil.getInPreparedStmt(resourceIds.size());
				ps = AMConnectionPool.getPreparedStatement(query);
				for(int i=0; i<resourceIds.size(); i++) {
					ps.setLong(i+1, resourceIds.get(i));
				}
				rs = ps.executeQuery();
				// A child with several parent rows keeps the PARENTID of the last row read.
				while(rs.next()) {
					parentResId.put(rs.getLong("CHILDID"), rs.getLong("PARENTID"));
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return parentResId;
	}

	/**
	 * Returns null when no server-type object has this name or on error. With several matches, the
	 * first row wins.
	 */
	public static Long getServerResourceIdByName(String resourceName) {
		Long resourceId = null;

		String query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCENAME=? AND TYPE IN " + Constants.serverTypes;
		PreparedStatement ps = null;       
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, resourceName);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()) {
				resourceId = rs.getLong(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("DBUtil : getServerResourceIdByName :: Unable to fetch the resourceId for resourceName-"+resourceName+", Exception:"+e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return resourceId;
	}

    public static String getHostConfigAttrValue(long resId, int attrId){
        // Keys have the form resId_attrId, e.g. 1001_5. A null value is never cached, so a missing
        // row is queried again on every call.
        String value=hostConfigurationCache.get(getCacheKey(resId, attrId));
        if(value == null) {
            PreparedStatement ps = null;
            ResultSet rs = null;
            String query = "SELECT CONFVALUE FROM AM_HOST_CONFIG_INFO WHERE RESOURCEID=? AND ATTRIBUTEID=? AND LATEST=1";
            try {
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setLong(1,resId);
                ps.setInt(2,attrId);
                rs = AMConnectionPool.executeQuery(ps);
                if(rs.next()){
                    value=rs.getString(1);
                    updateHostConfigAttrValueInCache(resId, attrId, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
        }
        return value;
    }

    /**
     * Only attribute IDs in HOST_CONFIG_CACHED_ATTRS are cached. The null check also matters
     * because ConcurrentHashMap rejects null values.
     */
    public static void updateHostConfigAttrValueInCache(long resId, int attrId, String value) {
        if(value != null && HOST_CONFIG_CACHED_ATTRS.contains(attrId)){
            hostConfigurationCache.put(getCacheKey(resId, attrId),value);
        }
    }
    private static String getCacheKey(long resId, int attrId) {
        StringBuilder str = new StringBuilder();
        str.append(resId);
        str.append("_");
        str.append(attrId);
        return str.toString();
    }

	/**
	 * Returns -1 when no matching downtime row exists or the query fails. Only the first matching
	 * row is used.
	 */
	public static int getReasonIDForResourceID(long resId, int taskId){
        int reasonID = -1;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String query = "SELECT MD.REASONID " +
                " FROM AM_MO_DowntimeData MD" +
                " JOIN AM_TASKIDRESOURCEIDMAPPER TRM ON MD.RESID=TRM.RESOURCEID" +
                " JOIN AM_MAINTENANCECONFIG MC ON TRM.TASKID=MC.TASKID" +
                " WHERE MD.RESID=? AND MC.TASKID=? AND MD.TYPE=3";
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1,resId);
            ps.setInt(2,taskId);
            rs=AMConnectionPool.executeQuery(ps);
            if(rs.next()){
                reasonID = rs.getInt("REASONID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return reasonID;
	}

    /**
     * Layout of combined is IV (bytes 0-11) then ciphertext with its 128-bit tag appended. doFinal
     * checks the tag and throws AEADBadTagException on a wrong key or altered bytes. The key hex
     * must decode to 16, 24 or 32 bytes for AES.
     */
    private static String decryptAppKey(byte[] combined, String key) throws Exception {
		SecretKey secretKey = new SecretKeySpec(hexToBytes(key), "AES");

		byte[] iv = Arrays.copyOfRange(combined, 0, 12);
		// If combined is shorter than 12 bytes this copyOfRange throws IllegalArgumentException,
		// because from is greater than to.
		byte[] encrypted = Arrays.copyOfRange(combined, 12, combined.length);

		GCMParameterSpec gcmSpec = new GCMParameterSpec(128, iv);
		javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(javax.crypto.Cipher.DECRYPT_MODE, secretKey, gcmSpec);

		return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
	}

	/**
	 * Accepts either case and needs an even length. For example "0aFf" gives {0x0a, (byte)0xff};
	 * (15 << 4) + 15 = 255 wraps to -1 in the byte cast.
	 */
	private static byte[] hexToBytes(String hex) {
		if (hex == null || hex.length() % 2 != 0) {
			throw new IllegalArgumentException("Hex string must have even length");
		}

		int len = hex.length();
		byte[] bytes = new byte[len / 2];

		for (int i = 0; i < len; i += 2) {
			int hi = Character.digit(hex.charAt(i), 16);
			int lo = Character.digit(hex.charAt(i + 1), 16);

			if (hi == -1 || lo == -1) {
				throw new IllegalArgumentException("Invalid hex character at position " + i);
			}

			bytes[i / 2] = (byte) ((hi << 4) + lo);
		}

		return bytes;
	}

	/**
	 * Validates the mobile API request by decrypting and verifying the appKey.
	 *
	 * Process:
	 * 1. Parse the device details from the appInfo parameter
	 * 2. Retrieve encryption key from MobileAppDetails table using the device details
	 * 3. Decrypt appKey with AES/GCM using the stored key
	 * 4. Extract timestamp from decrypted appKey
	 * 5. Validate if appKey has expired (valid only for 5 minutes)
	 *
	 * @param appKey - The encrypted key received in API request query parameter
	 * @param appInfo - Format: version_type_appVersion_deviceId (e.g., "1_iphone_14.5_notapplicable")
	 * @return String - Returns the apiKey if valid, "session_expired" if the appKey is expired or the apiKey is invalid, null otherwise
	 */

	public static String validateMobileApiRequest(String appKey, String appInfo){
		ResultSet rs = null;
		PreparedStatement ps = null;
		String toReturn = null;
		try{
			// Parse appInfo: "version_type_appVersion_deviceId"
			String appInfoArray[] = appInfo.split("_");
			String deviceID = appInfoArray[3];
			String appType = appInfoArray[1];
			String appVersion = appInfoArray[2];

			// Fetch the encryption key from database
			ps = AMConnectionPool.getPreparedStatement("SELECT "+ DBQueryUtil.decode("SecretKey") +" as SecretKey FROM MobileAppDetails WHERE DeviceUniqueId=? AND DeviceType=? AND AppVersion=?");
			ps.setString(1, deviceID);
			ps.setString(2, appType);
			ps.setString(3, appVersion);
			rs = AMConnectionPool.executeQuery(ps);
			// No row for the device, type and version, or a null stored secret, leaves toReturn
			// null.
			if(rs.next()){
				String secret = rs.getString("SecretKey");
				if(secret == null){
					return toReturn;
				}

				try {
					// appKey is hex of a 12-byte IV followed by the AES/GCM ciphertext and tag;
					// bad hex or an odd length fails here with IllegalArgumentException, which is
					// answered with null.
					String decryptedValue = decryptAppKey(hexToBytes(appKey), secret);
					// Only the exact form apiKey:timestamp is accepted. Any extra colon gives more
					// than 2 parts and ends in null.
					String[] data = decryptedValue.split(":");

					if (data.length == 2) {
						toReturn = data[0];
						long keyTime = Long.parseLong(data[1]);
						long currTime = System.currentTimeMillis();


						// The apiKey is checked before the timestamp, so an invalid apiKey returns
						// session_expired without deleting the device secret. Only the expiry path
						// deletes it.
						if(StringUtils.isNotBlank(toReturn) && !(UserUtil.validateAPIKey(toReturn))){
							AMLog.debug("DBUtil :: validateMobileApiRequest :: Decrypted apiKey is invalid. Need to relogin for deviceID=" + deviceID);
							return "session_expired";
						}

						// Validate timestamp (valid for 5 minutes)
						long timeDiff = currTime - keyTime;
						if(timeDiff > 5 * 60 * 1000 || timeDiff < -3 * 60 * 1000){
							AMLog.debug("DBUtil :: validateMobileApiRequest :: App key expired. currTime=" + currTime + ", keyTime=" + keyTime + ", diff=" + timeDiff + "ms, validity=300000ms");
							// Delete expired key from database
							deleteMobileAppSecret(deviceID);
							return "session_expired";
						}

						return toReturn;
					} else {
						AMLog.debug("DBUtil :: validateMobileApiRequest :: Invalid decrypted format, expected 'apiKey:timestamp', got: " + data.length + " parts");
						return null;
					}
				} catch(javax.crypto.AEADBadTagException e){
					AMLog.debug("DBUtil :: validateMobileApiRequest :: Decryption failed - Tag mismatch. Possible causes: wrong key, corrupted data, or appKey is not encrypted. DeviceID=" + deviceID);
					return null;
				} catch(IllegalArgumentException e){
					AMLog.debug("DBUtil :: validateMobileApiRequest :: Invalid hex format for appKey. DeviceID=" + deviceID + " :: Error - " + e.getMessage());
					return null;
				} catch(Exception e){
					AMLog.debug("DBUtil :: validateMobileApiRequest :: Exception while decrypting app key. DeviceID=" + deviceID + " :: Error - " + e.getMessage());
					e.printStackTrace();
					return null;
				}
			}
		}catch(Exception e){
			if(e.getMessage()!=null){
				AMLog.debug("DBUtil :: validateMobileApiRequest :: Exception while validating mobile API request :: Error - " + e.getMessage());
			}else{
				e.printStackTrace();
			}
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		return toReturn;
	}
	/** Delete the stored mobile app secret and push notification registration of the device
	 *
	 * @param deviceID identifier of the mobile app
	 */
	private static void deleteMobileAppSecret(String deviceID){
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		// The two deletes run in order. If the first throws, the push notification row is left in
		// place.
		try{
			ps = AMConnectionPool.getPreparedStatement("DELETE FROM MobileAppDetails WHERE DeviceUniqueId=?");
			ps.setString(1, deviceID);
			AMConnectionPool.executeUpdateStmt(ps);

			ps1 = AMConnectionPool.getPreparedStatement("DELETE FROM AM_PushNotificationDevices WHERE UniqueId=?");
			ps1.setString(1, deviceID);
			AMConnectionPool.executeUpdateStmt(ps1);
		}
		catch(Exception e){
			if(e.getMessage()!=null){
				AMLog.debug("DBUtil :: deleteMobileAppSecret :: Exception while deleting mobile app secret for deviceID-" + deviceID + " :: Error - " + e.getMessage());
			}else{
				e.printStackTrace();
			}
		}
		finally{
			AMConnectionPool.closePreparedStatement(ps);
			AMConnectionPool.closePreparedStatement(ps1);
		}
	}

	/**
	 * Generate mobile app secret based on the user info and deviceID.
	 * A random AES key is generated and stored in the database.
	 *
	 * @param userId the user ID
	 * @param appInfo Format: version_type_appVersion_deviceId (e.g., "1_iphone_14.5_notapplicable")
	 * @return the generated secret key in hex format
	 */
	public static String generateMobileAppSecret(long userId, String appInfo){
		PreparedStatement ps1 = null;
		PreparedStatement ps2 = null;
		String secret = null;
		try{
			String appInfoArray[] = appInfo.split("_");
			String deviceID = appInfoArray[3];
			String appType = appInfoArray[1];
			String appVersion = appInfoArray[2];

			secret = bytesToHex(RandomGenerator.getAESKey());
			if(StringUtils.isNotBlank(secret)){
				// Deleting first keeps one MobileAppDetails row per deviceID. It also drops the
				// device's push notification registration.
				deleteMobileAppSecret(deviceID);
				// The secret is written through DBQueryUtil.encode. validateMobileApiRequest reads
				// it back through DBQueryUtil.decode, so both must stay paired.
				ps2 =AMConnectionPool.getPreparedStatement("insert into MobileAppDetails(DeviceUniqueId,DeviceType,AppVersion,SecretKey,USERID) " +
						"values(?,?,?," + DBQueryUtil.encode("?") + ",?)");
				ps2.setString(1, deviceID);
				ps2.setString(2, appType);
				ps2.setString(3, appVersion);
				ps2.setString(4, secret);
				ps2.setLong(5, userId);
				AMConnectionPool.executeUpdateStmt(ps2);
			}
		}
		catch(Exception e){
			if(e.getMessage()!=null){
				AMLog.debug("DBUtil :: generateMobileAppSecret :: Exception while generating mobile app secret " + e.getMessage());
			}else{
				e.printStackTrace();
			}
		}
		finally{
			AMConnectionPool.closePreparedStatement(ps1);
			AMConnectionPool.closePreparedStatement(ps2);
		}
		return secret;
	}

	/**
	 * Two lowercase hex digits per byte, so a 16-byte key gives 32 characters. This is the form
	 * hexToBytes reads back in decryptAppKey.
	 */
	private static String bytesToHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	public static boolean enableRows(long resourceid, String type, String tableName, ArrayList<Long> rowIds) {
	     // An empty list returns false before the overload runs. A null list throws
	     // NullPointerException.
	     if(rowIds.isEmpty()){
	        return false;
        }
        return enableRows(resourceid, rowIds, type, tableName, -1L, -1l, -1);
    }
}
