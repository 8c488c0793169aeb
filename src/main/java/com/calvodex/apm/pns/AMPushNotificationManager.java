/*
 * Keeps an in-memory registry of push-notification devices and mirrors it in the
 * AM_PushNotificationDevices table. Devices sit in an Apple map and an Android map, both keyed by
 * device id, and a third map links each user name to that user's device ids. The static
 * initializer loads every table row through addDevice, sets up the APNs service and reads the FCM
 * credentials. After that, registration, update and removal calls change the table and the maps
 * together and refresh the global PNS status flag. sendPushNotifications picks each listed user's
 * devices whose configured notifications contain the alarm code, then sends over APNs for Apple
 * and through AMFcmDispatcher for Android.
 */
package com.calvodex.apm.pns;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

public class AMPushNotificationManager {
	/**
	 * Android tokens carry this prefix in the table but not in memory. A stored token APM_AND#abc
	 * loads as an Android device with token abc, and getDeviceIdForDevice adds the prefix back
	 * before inserting.
	 */
	private static final String APM_ANDROID_DEVICE_PREFIX="APM_AND#";
	public static final int MESSAGE_MAXLENGTH = 150;

    /**
     * Apple devices keyed by device id as a decimal string. Every table query parses the id with
     * AMSecurityUtil.parseLong, so ids are expected to be numeric.
     */
    private static HashMap<String, AMNotificationDevice> appleDeviceList = new HashMap<String, AMNotificationDevice>();
    private static HashMap<String, AMNotificationDevice> androidDeviceList = new HashMap<String, AMNotificationDevice>();
    /**
     * User name to the ids of that user's devices on both platforms. An id here is resolved
     * against both device maps. A user whose last device is removed keeps an empty list rather
     * than being dropped.
     */
    private static HashMap<String, ArrayList<String>> userDeviceMap = new HashMap<String, ArrayList<String>>();

    /**
     * Passed to AMApnsHttp2Service.sendNotification. When invoked for a device, it clears the
     * reachable flag, so later sendPushNotifications calls skip that device until addDevice sees
     * it register again. Exceptions are caught here so they do not propagate out of the callback.
     */
    private static final AMApnsHttp2Service.BadTokenCallback MARK_UNREACHABLE_CB = (device, status, reason) -> {
        try {
            AMLog.logActionInfo("AMPushNotificationManager: marking device " + device.getDeviceId()
                    + " unreachable (status=" + status + " reason=" + reason + ")...");
            device.setReachable(false);
        } catch (Exception cbEx) {
            cbEx.printStackTrace();
        }
    };

    /*
     * Static, To be invoked once during initialization of PNS
     * 
    */
    static {
        // The order matters: the device maps must be filled before the status flag is computed,
        // and APNs is initialized before any send can happen.
        InitializeNotificationDevicesAndMapping();
        AMApnsHttp2Service.initialize();
        loadExternalKeysinCache();
        AMLog.logActionInfo("#####== Initialized =====> appleDeviceList : " + appleDeviceList.size());
        AMLog.logActionInfo("#####== Initialized =====> androidDeviceList : " + androidDeviceList.size());
        // The flag is "true" when either platform has at least one device and "false" when both
        // maps are empty. The same expression is repeated after every add and remove.
        Constants.setPNSstatus(appleDeviceList.size() <= 0 && androidDeviceList.size() <= 0 ? "false" : "true");
    }
    public static void loadExternalKeysinCache(){
        // Copies the five FCM credential properties into static fields shared by all
        // AMNotificationDevice instances. Properties.getProperty yields null for any key that is
        // absent.
        AMNotificationDevice.fcm_project_id =  Constants.externalKeys.getProperty("notification_projectid");
        AMNotificationDevice.fcm_key =  Constants.externalKeys.getProperty("notification_key");
        AMNotificationDevice.fcm_key_id =  Constants.externalKeys.getProperty("notification_keyid");
        AMNotificationDevice.fcm_client_email =  Constants.externalKeys.getProperty("notification_clientemail");
        AMNotificationDevice.fcm_client_id =  Constants.externalKeys.getProperty("notification_clientid");
    }

    public static boolean isPNSEnabled() {
        // Reads the same condition that drives the PNS status flag: at least one device on either
        // platform.
        return (appleDeviceList.size() > 0 || androidDeviceList.size() > 0);
    }

    public static int getAPNSExpiry() {
        // Both expiry getters only delegate to AMApnsHttp2Service.
        return AMApnsHttp2Service.getExpiryInDays();
    }

    public static Date getExpiryDate() {
        return AMApnsHttp2Service.getExpiry();
    }

    /**
     * Reads every table row and feeds it to addDevice(Properties). Since each row already has a
     * DeviceId, getDeviceIdForDevice finds it and rewrites that row's DeviceNotifications and
     * LastRegister with the values just read.
     */
    private static void InitializeNotificationDevicesAndMapping() {
        ResultSet devicesSet = null;
        try {
            devicesSet = AMConnectionPool.executeQueryStmt("Select * from AM_PushNotificationDevices");
            while (devicesSet.next()) {
                Properties deviceProps = new Properties();
                String deviceId = devicesSet.getString("DeviceId");
                String deviceToken = devicesSet.getString("deviceToken");
                // Platform is decided solely by the token prefix, and the prefix is stripped so
                // in-memory tokens are bare.
                boolean isAndroid=deviceToken.startsWith(APM_ANDROID_DEVICE_PREFIX);
                deviceToken=isAndroid?deviceToken.substring(APM_ANDROID_DEVICE_PREFIX.length()):deviceToken;
                String userName = devicesSet.getString("UserName");
                deviceProps.setProperty("deviceId", deviceId);
                deviceProps.setProperty("userName", userName);
                deviceProps.setProperty("deviceToken", deviceToken);
                deviceProps.setProperty("isAndroid", Boolean.toString(isAndroid));
                deviceProps.setProperty("lastRegister", devicesSet.getString("LastRegister"));
                deviceProps.setProperty("deviceNotification", devicesSet.getString("DeviceNotifications"));
                addDevice(deviceProps);
            }

        } catch (Exception e) {
            // Any exception ends the load. Devices added before the failing row stay in the maps,
            // and the finally block still closes the statement.
            e.printStackTrace();
            AMLog.logActionInfo("PushNotifications: Initialization Failed!");
            return;
        } finally {
            AMConnectionPool.closeStatement(devicesSet);
        }
    }

    private static void reinitializeAndConnect() {
        try {
            AMLog.logActionInfo("IOS PushNotifications: reinitialize() connection..");
            // Failures are only logged. The caller gets no signal whether APNs is usable.
            AMApnsHttp2Service.reinitialize();
        } catch (Exception e) {
            AMLog.logActionInfo("IOS PushNotifications: Re-Initialization Failed! " + e.getMessage());
        }
    }

    public static List<String> getNotificationEnabledUsers() {
        // Returns a new list built from the map's keys, which includes users whose device list is
        // now empty.
        List<String> usersList = new ArrayList<String>(userDeviceMap.keySet());
        return usersList;
    }

    public static List<AMNotificationDevice> getDevices() {
        // Apple devices come first, then Android, each in HashMap iteration order.
        List<AMNotificationDevice> devicesList = new ArrayList<AMNotificationDevice>(appleDeviceList.values());
        devicesList.addAll(androidDeviceList.values());
        return devicesList;
    }

    public static List<AMNotificationDevice> getDevices(String userName) {
        List<AMNotificationDevice> devicesList = new ArrayList<AMNotificationDevice>();
        try {
            // An unknown user yields an empty list. An id in the user's mapping that is in neither
            // device map is skipped silently.
            ArrayList<String> devices = userDeviceMap.get(userName);
            if (devices != null && devices.size() > 0) {
                for (String device : devices) {
                    if (appleDeviceList.containsKey(device)) {
                        devicesList.add(appleDeviceList.get(device));
                    }
                    else if (androidDeviceList.containsKey(device)) {
                        devicesList.add(androidDeviceList.get(device));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return devicesList;
    }

    private static void removeUserMappingFordevice(String userName, String deviceId) {
        try {
            ArrayList<String> userDevices = new ArrayList<String>();
            // When the user is already mapped, the stored list itself is edited. Otherwise a new
            // empty list is stored, so removing from an unmapped user still creates an entry for
            // that user.
            if( userDeviceMap.get(userName) != null ) {
                userDevices = userDeviceMap.get(userName);
            }
            if( userDevices.contains(deviceId)) {
                userDevices.remove(deviceId);
            }
            userDeviceMap.put(userName, userDevices);
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }
    private static void addUserMappingFordevice(String userName, String deviceId) {
        try {
            ArrayList<String> userDevices = new ArrayList<String>();
            // Duplicate ids are not added twice, so registering the same device again leaves the
            // user's list unchanged.
            if( userDeviceMap.get(userName) != null ) {
                userDevices = userDeviceMap.get(userName);
            }
            if( !userDevices.contains(deviceId)) {
                userDevices.add(deviceId);
            }
            userDeviceMap.put(userName, userDevices);
            AMLog.logActionInfo("## userDeviceMap::"+userDeviceMap);
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }
    public static AMNotificationDevice addDevice(AMNotificationDevice device, boolean isAndroid) {
        try {
            AMLog.logActionInfo("DeviceID:" + device.getDeviceId() + " DeviceRegisterTime:" + device.getLastRegister());
            String deviceId = device.getDeviceId();
            String userName = device.getUserName();
            // A new id goes into the matching platform map. An id already present in that map
            // takes the else branch and keeps the existing object, only resetting its reachable
            // flag.
            if (!isAndroid && !appleDeviceList.containsKey(deviceId)) {
                appleDeviceList.put(deviceId, device);
            } else if (isAndroid && !androidDeviceList.containsKey(deviceId)) {
                androidDeviceList.put(deviceId, device);
            } else {
                // Re-registration of an already known device: if it was marked unreachable,
                // reset the flag so sendPushNotifications() includes it again on the next alert.
                AMNotificationDevice existing = isAndroid
                        ? androidDeviceList.get(deviceId)
                        : appleDeviceList.get(deviceId);
                if (existing != null && !existing.isReachable()) {
                    AMLog.logActionInfo("AMPushNotificationManager: device " + deviceId
                            + " re-registered — resetting reachable flag.");
                    existing.setReachable(true);
                }
            }
            // The user mapping is added in both branches, so a known device registered under a
            // user not yet mapped to it is linked to that user too.
            addUserMappingFordevice(userName, deviceId);
            Constants.setPNSstatus(appleDeviceList.size() <= 0 && androidDeviceList.size() <= 0 ? "false" : "true");
            return device;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Persists first through getDeviceIdForDevice, then builds the device with the id it returns
     * and caches it. Returns null when persistence yields no id or any step throws.
     */
    public static AMNotificationDevice addDevice(Properties deviceProps) throws Exception {
        try {
            String deviceId = deviceProps.getProperty("deviceId");
            String deviceToken = deviceProps.getProperty("deviceToken");
            boolean isAndroid = Boolean.valueOf(deviceProps.getProperty("isAndroid"));
            String deviceNotifications = deviceProps.getProperty("deviceNotification");
            String userName = deviceProps.getProperty("userName");
            // LastRegister is a string of epoch milliseconds. For example, "1000" becomes a
            // Timestamp one second after the epoch. When it is absent, the current time is used,
            // matching what getDeviceIdForDevice stores.
            Timestamp timeStamp = deviceProps.getProperty("lastRegister") != null ? new Timestamp(Long.parseLong(deviceProps.getProperty("lastRegister")))
                    : new Timestamp(System.currentTimeMillis());
            String deviceType=isAndroid?"ANDROID":"APPLE";
            AMNotificationDevice device =(deviceId==null || (!androidDeviceList.containsKey(deviceId) && !appleDeviceList.containsKey(deviceId))) ?
                                          new AMNotificationDevice(deviceToken, deviceType)
                                          :null;
            // A null result means the table could not be read or written. That leads to the
            // failure branch and a null return.
            deviceId = getDeviceIdForDevice(deviceProps);
            if (deviceId != null) {
                device = new AMNotificationDevice(deviceId, deviceToken, timeStamp, deviceNotifications, userName, deviceType);
                (isAndroid ? androidDeviceList : appleDeviceList).put(deviceId, device);
                addDevice(device, isAndroid);
                AMLog.logActionInfo("AMPushNotificationManager: Addition of the device succeeded with below properties with deviceid "+deviceId);
            } else {
                AMLog.logActionInfo("AMPushNotificationManager: Addition of the device with below properties failed");
                device=null;
            }
            return device;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Synchronized on the class, so only one thread at a time runs the existence check, id
     * allocation and insert or update. Returns the id of the row written, or null on failure.
     */
    private static synchronized String getDeviceIdForDevice(Properties deviceProps) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            String deviceId = deviceProps.getProperty("deviceId");
            boolean isAndroid = Boolean.valueOf(deviceProps.getProperty("isAndroid"));
            String deviceToken = deviceProps.getProperty("deviceToken");
            deviceToken=isAndroid?APM_ANDROID_DEVICE_PREFIX+deviceToken:deviceToken;
            String deviceNotifications = deviceProps.getProperty("deviceNotification");
            String userName = deviceProps.getProperty("userName");
            String lastRegister = deviceProps.getProperty("lastRegister") != null ? deviceProps.getProperty("lastRegister") : "" + System.currentTimeMillis();
            String query = null;
            boolean hasDBEntry = false;
            // A failure in this lookup is swallowed and leaves hasDBEntry false, so the code goes
            // on to insert.
            try {
                if (deviceId != null) {
                    ps = AMConnectionPool.getPreparedStatement("select DeviceId from AM_PushNotificationDevices where DeviceId=?");
                    ps.setLong(1, AMSecurityUtil.parseLong(deviceId));
                    rs = AMConnectionPool.executeQuery(ps);
                    if (rs.next()) {
                        hasDBEntry = true;
                    }
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                ps = null;
            }
            // An existing row only gets its notification settings and LastRegister refreshed.
            // Token and user name stay as first stored.
            if (deviceId != null && hasDBEntry) {
                query = "Update AM_PushNotificationDevices set DeviceNotifications=?, LastRegister=? where DeviceId=?";
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setString(1, deviceNotifications);
                ps.setString(2, lastRegister);
                ps.setLong(3, AMSecurityUtil.parseLong(deviceId));
                AMConnectionPool.executeUpdateStmt(ps);
                return deviceId;
            } else {
                if (deviceId == null) {
                    // No id from the caller, so the next value from DBQueryUtil.getIncrementedID
                    // is used. A caller-supplied id with no row is inserted under that same id.
                    deviceId = "" + DBQueryUtil.getIncrementedID("DeviceId", "AM_PushNotificationDevices");
                }
                // The six positional values follow the table's column order: id, prefixed token,
                // notifications, user, LastRegister, unique identifier.
                query = "Insert into AM_PushNotificationDevices values(?,?,?,?,?,?)";
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setLong(1, AMSecurityUtil.parseLong(deviceId));
                ps.setString(2, deviceToken);
                ps.setString(3, deviceNotifications);
                ps.setString(4, userName);
                ps.setString(5, lastRegister);
                // An empty string is stored when the caller gave no uniqueIdentifier.
                ps.setString(6, deviceProps.containsKey("uniqueIdentifier") ? deviceProps.getProperty("uniqueIdentifier") : "");
                AMLog.logActionInfo("Device Notifications Register Query :" + query);
                AMConnectionPool.executeUpdateStmt(ps);
            }
            return deviceId;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return null;
    }

    public static AMNotificationDevice getDevice(String deviceId) {
        return appleDeviceList.get(deviceId);
    }

    public static void removeDevice(AMNotificationDevice device) {
        try {
            String deviceId = device.getDeviceId();
            String userName = device.getUserName();
            // Clears the mapping for the device's own user first; removeDevice(String) then
            // deletes the row and the cache entry and clears the mapping again for the owner it
            // looks up.
            removeUserMappingFordevice(userName, deviceId);
            removeDevice(deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void removeDevice(String deviceId) {
        PreparedStatement ps = null;
        try {
            // Skip the delete when no owner is found for the device in cache or DB.
            String userName = getDeviceOwner(deviceId);
            if (userName == null) {
                AMLog.logActionInfo("PNS : Skipping device delete as owner is not available for deviceId " + deviceId);
                return;
            }
            // The row is deleted before the cache. If the delete throws, the catch below leaves
            // the device cached and mapped.
            ps = AMConnectionPool.getPreparedStatement("Delete from AM_PushNotificationDevices where DeviceId=?");
            ps.setLong(1, AMSecurityUtil.parseLong(deviceId));
            AMConnectionPool.executeUpdateStmt(ps);
            if (androidDeviceList.containsKey(deviceId)) {
                androidDeviceList.remove(deviceId);
            }
            else if (appleDeviceList.containsKey(deviceId)) {
                appleDeviceList.remove(deviceId);
            }
            removeUserMappingFordevice(userName, deviceId);
            // Recomputed here so that removing the last device turns the PNS status to "false".
            Constants.setPNSstatus(appleDeviceList.size() <= 0 && androidDeviceList.size() <= 0 ? "false" : "true");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }

    }

    public static AMNotificationDevice updateDevice(Properties newDeviceProps) throws Exception {
        try {
            String deviceId = newDeviceProps.getProperty("deviceId");
            String userName = newDeviceProps.getProperty("userName");
            // Ownership check: if caller supplied a deviceId, verify it belongs to the requesting user
            if (deviceId != null && userName != null) {
                if (!isDeviceOwnedByUser(deviceId, userName)) {
                    // This exception is caught by the catch block below like any other, so a
                    // device owned by someone else makes updateDevice return null with nothing
                    // changed.
                    throw new SecurityException("Device does not belong to user");
                }
            }
            if (deviceId == null) {
                // Without an id, the device is located among this user's devices by token, and the
                // found id is written back into the properties for addDevice.
                deviceId = getDeviceIdFromDeviceList(newDeviceProps);
                if( deviceId != null ) {
                    newDeviceProps.setProperty("deviceId", deviceId);
                }
            }
            // Replacement is remove then add. For example, for cached id 7, removeDevice deletes
            // row 7. getDeviceIdForDevice then finds no row and inserts a fresh row 7 with the new
            // properties.
            if (deviceId != null && (appleDeviceList.containsKey( deviceId ) || androidDeviceList.containsKey(deviceId))) {
                removeDevice(deviceId);
            }
            AMNotificationDevice device = addDevice(newDeviceProps);
            return device;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true only when the given deviceId is currently owned by the given userName.
     */
    public static boolean isDeviceOwnedByUser(String deviceId, String userName) {
        // Null on either side never counts as ownership.
        if (deviceId == null || userName == null) return false;
        try {
            AMNotificationDevice cacheDevice = androidDeviceList.containsKey(deviceId)
                    ? androidDeviceList.get(deviceId) : appleDeviceList.get(deviceId);
            if (cacheDevice != null) {
                // A cached device decides the answer on its own, and the table is consulted only
                // when neither map has the id.
                return userName.equals(cacheDevice.getUserName());
            }
            // Fall back to DB for devices not in the in-memory cache
            String owner = getDeviceOwnerFromDB(deviceId);
            return userName.equals(owner);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Returns the registered owner (userName) of a device, or null if not found in cache or DB. */
    private static String getDeviceOwner(String deviceId) {
        try {
            AMNotificationDevice cacheDevice = androidDeviceList.containsKey(deviceId)
                    ? androidDeviceList.get(deviceId) : appleDeviceList.get(deviceId);
            if (cacheDevice != null) return cacheDevice.getUserName();
            return getDeviceOwnerFromDB(deviceId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String getDeviceOwnerFromDB(String deviceId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select UserName from AM_PushNotificationDevices where DeviceId=?");
            ps.setLong(1, AMSecurityUtil.parseLong(deviceId));
            rs = AMConnectionPool.executeQuery(ps);
            // Only the first matching row is read. A missing row, or any failure such as a
            // non-numeric id, yields null.
            return rs.next() ? rs.getString("UserName") : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    private static String getDeviceIdFromDeviceList(Properties deviceProps) {
        try {
            String deviceToken = deviceProps.getProperty("deviceToken");
            boolean isAndroid = Boolean.valueOf(deviceProps.getProperty("isAndroid"));
            HashMap<String,AMNotificationDevice> deviceList=isAndroid?androidDeviceList:appleDeviceList;
            String userName = deviceProps.getProperty("userName");
            AMLog.logActionInfo("@@==>username:" + userName);
            // Searches only when the chosen platform's map is non-empty. The candidates are all of
            // the user's devices, and the first whose in-memory token equals the given token wins.
            if( deviceList.size() > 0 ) {
                List<AMNotificationDevice> devicesForUser = getDevices(userName);
                AMLog.logActionInfo("List of devices :" + devicesForUser);
                for( AMNotificationDevice device : devicesForUser ) {
                    try {
                        AMLog.logActionInfo("DeviceID:" + device.getDeviceId() + " DeviceRegisterTime:" + device.getLastRegister());
                        // Cached tokens have no Android prefix, so the token in the properties
                        // must also be bare to match.
                        if (device.getToken().equals(deviceToken)) {
                            return device.getDeviceId();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void sendPushNotifications(JSONObject alertProps, boolean isHealthAlarm, List<String> usersList) {
        int severity = alertProps.getInt("severity");
        // The alarm code is the letter H for health alarms or A otherwise, followed by the
        // severity. For example, a health alert with severity 1 gives "H1".
        String alarmType = isHealthAlarm ? "H" + severity : "A" + severity;

        // Devices are never removed here when sending fails or the APNs client is unavailable;
        // they are retained and retried on the next alert.
        List<AMNotificationDevice> appleDevices = new ArrayList<AMNotificationDevice>();
        try {
            // Apple and Android run in separate try blocks, so a failure while sending to one
            // platform does not stop delivery to the other.
            appleDevices = getDevicesToBeNotified(usersList, alarmType, "APPLE");
            if (appleDevices.size() > 0) {
                JSONObject payload = getAlertPayloadforApns(alertProps);
                // Re-attempt initialization on every alert cycle so that an earlier
                // initialization failure can recover without a restart.
                if (!AMApnsHttp2Service.isInitialized()) {
                    AMLog.logActionInfo("AMPushNotificationManager: APNs not initialized, attempting initialize...");
                    // Tried again on every alert that has Apple recipients, so APNs can become
                    // usable without a restart.
                    AMApnsHttp2Service.initialize();
                }
                if (AMApnsHttp2Service.isInitialized()) {
                    int skippedUnreachable = 0;
                    for (AMNotificationDevice device : appleDevices) {
                        // Skip devices already marked unreachable; they stay in the user's list
                        // (and the DB) until a re-registration clears the flag.
                        if (!device.isReachable()) {
                            skippedUnreachable++;
                            continue;
                        }
                        try {
                            // A false result or an exception only logs. The callback is the only
                            // path in this loop that marks a device unreachable.
                            boolean ok = AMApnsHttp2Service.sendNotification(device, payload, MARK_UNREACHABLE_CB);
                            if (!ok) {
                                AMLog.logActionInfo("AMPushNotificationManager: APNs send failed for device "
                                        + device.getDeviceId() + " (device retained, will retry)");
                            }
                        } catch (Exception ex) {
                            AMLog.logActionInfo("FAILURE : Unable to send push notification for apple device "
                                    + device.getDeviceId() + " (device retained, will retry) : " + ex.getMessage());
                        }
                    }
                    if (skippedUnreachable > 0) {
                        AMLog.logActionInfo("AMPushNotificationManager: skipped " + skippedUnreachable
                                + " unreachable apple device(s); will resume on re-registration.");
                    }
                } else {
                    AMLog.logActionInfo("AMPushNotificationManager: APNs client not initialized — skipping "
                            + appleDevices.size() + " apple device(s); devices retained.");
                }
            }
        }
        catch(Exception e) {
            AMLog.logActionInfo("AMPushNotificationManager : sendPushNotifications - Error occured while sending Push Notification to Apple devices for source : "+alertProps.getString("source")+", severity : "+severity+", AlarmType : "+alarmType+", Message :"+alertProps.get("message")+", Users : "+usersList+" with Error Message : "+e.getMessage());
            e.printStackTrace();
        }

        List<AMNotificationDevice> androidDevices = new ArrayList<AMNotificationDevice>();
        try {
            androidDevices = getDevicesToBeNotified(usersList, alarmType, "ANDROID");
            if (androidDevices.size() > 0) {
                // A new dispatcher per alert receives the chosen Android devices and the raw alert
                // properties, then sends to all of them.
                AMFcmDispatcher amFcm = new AMFcmDispatcher();
                amFcm.addNotificationProps(androidDevices, alertProps);
                amFcm.sendPushNotificationToAndroid();
            }
        }
        catch(Exception e) {
            AMLog.logActionInfo("AMPushNotificationManager : sendPushNotifications - Error occured while sending Push Notification to Android devices for source : "+alertProps.get("source")+", severity : "+severity+", AlarmType : "+alarmType+", Message :"+alertProps.get("message")+", Users : "+usersList+" with Error Message : "+e.getMessage());
            e.printStackTrace();
        }

    }
    /**
     * Collects devices of the requested platform whose configured notifications contain the alarm
     * code. A user listed twice contributes their devices twice.
     */
    private static List<AMNotificationDevice> getDevicesToBeNotified(List<String> usersList,String alarmType,String deviceType) {
        List<AMNotificationDevice> devicesToBeNotified = new ArrayList<AMNotificationDevice>();
        boolean isAndroid = deviceType.equals("ANDROID");
        try {
            for (int i = 0; i < usersList.size(); i++) {
                AMLog.logActionInfo("List of devices for user "+
                        usersList.get(i)
                        + " : " + userDeviceMap.get(usersList.get(i)));
                if (userDeviceMap.get(usersList.get(i)) == null) {
                    continue;
                }
                for(String deviceId:userDeviceMap.get(usersList.get(i))) {
                    try {
                        // The match is a substring test. For example, configured notifications
                        // "A1,H1" include code "H1", so that device is chosen for a severity 1
                        // health alarm. A device with null settings is never chosen.
                        if( !isAndroid && appleDeviceList.size() > 0  && appleDeviceList.containsKey(deviceId)) {
                            String configuredNotification = appleDeviceList.get(deviceId) != null ? appleDeviceList.get(deviceId).getConfiguredNotifications() : "";
                            if (configuredNotification != null && configuredNotification.contains(alarmType)) {
                                devicesToBeNotified.add(appleDeviceList.get(deviceId));
                            }
                        }
                        else if( isAndroid && androidDeviceList.size() > 0  && androidDeviceList.containsKey(deviceId)) {
                            String configuredNotification = androidDeviceList.get(deviceId) != null ? androidDeviceList.get(deviceId).getConfiguredNotifications() : "";
                            if (configuredNotification != null && configuredNotification.contains(alarmType)) {
                                devicesToBeNotified.add(androidDeviceList.get(deviceId));
                            }
                        }
                    }catch(Exception e) {
                        // An error on one device is logged and the loop moves on to the user's
                        // next device.
                        AMLog.logActionInfo("AMPushNotificationManager : getDevicesToBeNotified - Exception for deviceId==>"+deviceId+". Error Message : "+e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return devicesToBeNotified;
    }

    public static void printAllDataInMemory() {
        // Logs each cached device, then every mapped user with each of their devices resolved
        // through either map.
        for( AMNotificationDevice device : getDevices()) {
            String out1 = "Device Details: Device Id: "+device.getDeviceId()+" Device User:"+device.getUserName();
            AMLog.logActionInfo(out1);
        }
        AMLog.logActionInfo("getNotificationEnabledUsers: "+getNotificationEnabledUsers());
        for(String user : getNotificationEnabledUsers()) {
            String out="User : "+user;
            for(String deviceId: userDeviceMap.get(user)) {
                AMNotificationDevice device = appleDeviceList.containsKey(deviceId) ? appleDeviceList.get(deviceId) : androidDeviceList.get(deviceId);
                String out1 = "Device Details: Device Id: "+device.getDeviceId()+" Device User:"+device.getUserName();
                AMLog.logActionInfo(out+" "+out1);
            }
        }
    }


    private static JSONObject getAlertPayloadforApns(JSONObject alertProps) throws Exception {
        JSONObject payload = new JSONObject();
        try {
            JSONObject alert = new JSONObject();
            // The visible title is the display name that DBUtil returns for the source resource
            // id, and the body is the raw alert message.
            alert.put("title", DBUtil.getDisplaynameforResourceID(alertProps.getString("source")));
            alert.put("body", alertProps.getString("message"));
            JSONObject aps = new JSONObject();
            aps.put("alert", alert);
            // The badge is always 0 and the default sound is requested.
            aps.put("badge", 0);
            aps.put("sound", "default");
            payload.put("aps", aps);
            // These fields sit next to aps at the top level and repeat the raw alert fields.
            payload.put("entity", alertProps.getString("entity"));
            payload.put("source", alertProps.getString("source"));
            payload.put("severity", alertProps.getString("severity"));
            payload.put("message", alertProps.getString("message"));
        }
        catch( Exception ex ) {
            // On failure, the payload is returned with whatever keys were set before the
            // exception.
            AMLog.logActionInfo("AMPushNotificationManager :: getAlertPayloadforApns ::: Exception occurred during JSON Object creation :"+ex.getMessage());
            ex.printStackTrace();
        }
        return payload;
    }

}
