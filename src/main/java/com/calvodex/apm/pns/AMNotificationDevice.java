package com.calvodex.apm.pns;

import java.sql.Timestamp;

public class AMNotificationDevice {

    public static final String ANDROID_DEVICE = "ANDROID";
    public static final String APPLE_DEVICE = "APPLE";

    /**
     * Shared across all devices; only the auth key is volatile, so the other FCM settings have no
     * cross-thread visibility guarantee of their own.
     */
    public static volatile String fcm_auth_key = "";
    public static String fcm_project_id = "";
    public static String fcm_key = "";
    public static String fcm_key_id = "";
    public static String fcm_client_email = "";
    public static String fcm_client_id = "";


	private String deviceId = null;
	private String token = null;
	private String userName = null;
	private String configuredNotifications = null;
	private Timestamp lastRegister = null;
	private boolean isAndroid = false;

	// Transient unreachable tracking (not persisted)
	private transient volatile boolean reachable = true;
	private transient volatile long unreachableSinceMs = 0;
	private static final long UNREACHABLE_RESET_PERIOD_MS = 7L * 24 * 60 * 60 * 1000; // 7 days

	public AMNotificationDevice(String token) throws Exception {
		this(token, APPLE_DEVICE);
	}

	public AMNotificationDevice(String token, String deviceType) throws Exception{
		this(token, true, deviceType);
	}

	/**
	 * deviceId is set to the token itself, and userName and configuredNotifications get fixed
	 * default values.
	 */
	public AMNotificationDevice(String token, boolean validate, String deviceType) throws Exception{
		this.deviceId = token;
		this.token = token;
		this.configuredNotifications = "H1";
        this.userName = "dummy";
		// Any deviceType other than exactly "ANDROID", including null, is treated as an Apple
		// device.
		isAndroid = ANDROID_DEVICE.equals(deviceType);
		// Set the current timestamp when this device was registered
		try {
			this.lastRegister = new Timestamp(System.currentTimeMillis());
		} catch (Exception e) {
		}
		// With validate false a null token is accepted, and getToken can later return null.
		if(validate) validateTokenFormat(token, isAndroid);
	}

	public void validateTokenFormat() throws Exception{
		// Validates according to this device's isAndroid flag, so an Android token skips the
		// length check.
		validateTokenFormat(this.token, isAndroid);
    }

    public static void validateTokenFormat(String token, boolean skip) throws Exception {
        if(token == null) throw new Exception("Device Token is null, Please check and try again...");
        // Length is counted in bytes of the platform default charset, not in characters, so a
        // 64-character token with non-ASCII characters fails. Android tokens skip the length check
        // but still fail on null.
        if (token.getBytes().length!= 64 && !skip) throw new Exception("Device Token has a length of [" + token.getBytes().length +  "] and not the required 64 bytes!");
    }

    /**
     * Initializes a new AMNotificationDevice object with predefined values.
     *
     * @param deviceId the unique identifier of the device
     * @param token the device token for push notifications
     * @param lastRegister the timestamp of the last time the device was registered
     * @param deviceType the type of the device (e.g., "ANDROID", "APPLE")
     * @throws Exception if the token format is invalid or null
     */
    public AMNotificationDevice(String deviceId, String token, Timestamp lastRegister, String deviceType) throws Exception{
        // Unlike the token-only constructors, deviceId and lastRegister come from the caller and
        // may be null.
        this.deviceId = deviceId;
        this.token = token;
        this.lastRegister = lastRegister;
        this.configuredNotifications = "H1";
        this.userName = "dummy";
        isAndroid = ANDROID_DEVICE.equals(deviceType);
        validateTokenFormat(token, isAndroid);
    }

    /**
     * Initializes a new AMNotificationDevice object with predefined values.
     *
     * @param deviceId the unique identifier of the device
     * @param token the device token for push notifications
     * @param lastRegister the timestamp of the last time the device was registered
     * @param configuredNotifications the configured notifications for the device
     * @param deviceType the type of the device (e.g., "ANDROID", "APPLE")
     * @throws Exception if the token format is invalid or null
     */
    public AMNotificationDevice(String deviceId, String token, Timestamp lastRegister, String configuredNotifications, String deviceType) throws Exception{
        this.deviceId = deviceId;
        this.token = token;
        this.lastRegister = lastRegister;
        this.configuredNotifications = configuredNotifications;
        this.userName = "dummy";
        isAndroid = ANDROID_DEVICE.equals(deviceType);
        validateTokenFormat(token, isAndroid);
    }

    /**
     * Initializes a new AMNotificationDevice object with predefined values.
     *
     * @param deviceId the unique identifier of the device
     * @param token the device token for push notifications
     * @param lastRegister the timestamp of the last time the device was registered
     * @param configuredNotifications the configured notifications for the device
     * @param userName the name of the user owning the device
     * @param deviceType the type of the device (e.g., "ANDROID", "APPLE")
     * @throws Exception if the token format is invalid or null
     */
    public AMNotificationDevice(String deviceId, String token, Timestamp lastRegister, String configuredNotifications, String userName, String deviceType) throws Exception{
        this.deviceId = deviceId;
        this.token = token;
        this.lastRegister = lastRegister;
        this.configuredNotifications = configuredNotifications;
        this.userName = userName;
        isAndroid = ANDROID_DEVICE.equals(deviceType);
        validateTokenFormat(token, isAndroid);
    }

	public String getDeviceId() {
		return deviceId;
	}

	public String getToken() {
		return token;
	}

	public String getConfiguredNotifications() {
		return configuredNotifications;
	}

    public Timestamp getLastRegister() {
        return lastRegister;
    }

    public String getUserName() {
        return userName;
    }

    public String getDeviceType(){
        // Reports only the two known types, so a device built with any other type string comes
        // back as "APPLE".
        return isAndroid ? ANDROID_DEVICE : APPLE_DEVICE;
    }

    public boolean isAndroid(){
        return isAndroid;
    }

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setConfiguredNotifications(String configuredNotifications) {
		this.configuredNotifications = configuredNotifications;
	}

    public void setLastRegister(Timestamp lastRegister) {
        this.lastRegister = lastRegister;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setDeviceType(String deviceType) {
        // Throws NullPointerException on a null deviceType, unlike the constructors, which compare
        // from the constant side.
        this.isAndroid = deviceType.equals(ANDROID_DEVICE);
    }

    public void setDeviceType(boolean isAndroid) {
        this.isAndroid = isAndroid;
    }

    /**
     * Returns whether this device is currently marked reachable.
     * Resets to reachable automatically after 7 days since it was marked unreachable.
     */
    public boolean isReachable() {
        // Auto-reset happens lazily, only when this getter is called; unreachableSinceMs of 0
        // means no mark time, so such a device stays unreachable until setReachable(true).
        // Example: marked at time T, a call at T + 7 days + 1 ms flips it back to reachable.
        if (!reachable && unreachableSinceMs > 0 &&
                System.currentTimeMillis() - unreachableSinceMs > UNREACHABLE_RESET_PERIOD_MS) {
            reachable = true;
            unreachableSinceMs = 0;
        }
        return reachable;
    }

    /**
     * Sets the reachability flag. When marking unreachable, captures the timestamp used for auto-reset.
     */
    public void setReachable(boolean reachable) {
        // The two volatile fields are written one after the other, not atomically, so a concurrent
        // isReachable can see the new flag with the old timestamp for a moment.
        this.reachable = reachable;
        if(!reachable) {
            this.unreachableSinceMs = System.currentTimeMillis();
        } else {
            this.unreachableSinceMs = 0;
        }
    }
}
