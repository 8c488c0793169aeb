/*
 * Keeps the last access token stored for each parent resource id, together with its expiry time.
 * Callers check validateTokenExpiry first and call getTokenFromCache only when it returns false,
 * because reading an absent id throws NullPointerException. addTokenToCache stores a new entry or
 * replaces an existing one.
 */
package com.me.apm.microsoftazure.resources.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

import java.time.LocalDateTime;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Caches one token per parent resource id, together with its expiry time. The static map is a
 * ConcurrentHashMap, safe for concurrent access.
 */
public class AzureTokenCache {

    /**
     * Entries are never removed, only overwritten.
     */
    private static Map<Long, AzureTokenCache> tokenWithExpiryTime = new ConcurrentHashMap<>();
    private String token;
    private LocalDateTime expiryTime;
    public static boolean enableAccessTokenReuse;
    public static int tokenRefreshBufferInMinutes = 20; //Configurable, but never below 10 minutes

    static {
	enableAccessTokenReuse = DBUtil.getGlobalConfigValueasBoolean("am.azure.enable.access.token.reuse");
	String tokenReuseBufferInMinStr = DBUtil.getGlobalConfigValue("am.azure.token.reuse.buffer.minutes");
	// isNumeric admits only digits, so "-5" or "15.5" leaves the default of 20. "5" is raised to
	// 10 and "30" is kept.
	if(StringUtils.isNotBlank(tokenReuseBufferInMinStr) && StringUtils.isNumeric(tokenReuseBufferInMinStr)) {
	    int tokenReuseBufferInMins = Integer.parseInt(tokenReuseBufferInMinStr);
	    tokenRefreshBufferInMinutes = Math.max(tokenReuseBufferInMins, 10);
	}
    }

    public AzureTokenCache(String token, LocalDateTime expiryTime) {
	this.token = token;
	this.expiryTime = expiryTime;
    }

    public static boolean validateTokenExpiry(long parentResourceId) {
	// Defaults to expired, so an absent id or an exception during the check both report the token
	// as unusable.
	boolean isTokenExpired = true;
	try {
	    if (tokenWithExpiryTime.get(parentResourceId) != null)
		isTokenExpired = tokenWithExpiryTime.get(parentResourceId).expiryTime.isBefore(LocalDateTime.now());
	} catch (Exception e){
	    AMLog.logCloudMonitorDebug("Azure::AzureTokenCache::validateTokenExpiry()::Error validating token expiry::Error - " + e.getMessage());
	    e.printStackTrace();
	}
	return isTokenExpired;
    }

    public static String getTokenFromCache(long parentResourceId) {
	return tokenWithExpiryTime.get(parentResourceId).token; 
    }

    public static void addTokenToCache(long parentResourceId, String token, LocalDateTime expiryTime) {
	tokenWithExpiryTime.put(parentResourceId, new AzureTokenCache(token, expiryTime));
    }
}
