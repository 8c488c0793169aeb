/*
 * Supplies the rate-limit and throttle-retry settings used for Amazon cloud API calls, and judges
 * whether a failed call's error code and message mean the call was throttled. The static block
 * reads the settings once from global configuration into static fields, so every instance shares
 * them. Retry attempts are kept within 1 to 3 and the delay within 3 to 5 seconds. The
 * four-argument constructor joins the caller's access key, region, service and API name into a
 * lowercase identifier. CloudAPIRateLimiter keys its per-caller counters by that identifier inside
 * the single "Amazon" tracker.
 */
package com.adventnet.appmanager.cloud.utils;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class AmazonAPIRateLimiter implements CloudAPIRateLimiterInterface {

    private String apiName;
    private String region;
    private String accessKey;
    private String serviceName;
    private static final String KEY_DELIMITER = "-";
    /**
     * These defaults stand only when the static block throws before reassigning the field; any
     * field assigned before the failure keeps its configured value.
     */
    private static List<String> apiErrorCodes = Arrays.asList("rate", "requestlimitexceeded", "throttle");
    private static List<String> apiErrorKeywords = Arrays.asList("503", "400", "403", "429", "502", "509");
    /**
     * False until the static block runs; the default passed to the config lookup is "true", so
     * retry stays off only if loading fails first or the setting is another value.
     */
    private static boolean apiThrottleRetryEnabled = false;
    private static int retryAttempts = 1;
    private static int delaySeconds = 3;
    /**
     * Held per instance, so each limiter keeps the identifier built from its own arguments.
     */
    private String uniqueApiRequestIdentifier = null;
    /**
     * Not read from configuration, so every Amazon identifier gets the same limit of 20 per
     * window.
     */
    private static int requestLimit = 20;
    /**
     * CloudAPIRateLimiter compares this with "seconds" to count in one-second windows; any other
     * value would switch it to minute windows.
     */
    private String timeUnit = "seconds";

    /**
     * Static and shared, so all Amazon limiters land in one tracker entry of CloudAPIRateLimiter's
     * map.
     */
    private static String monitorType = "Amazon";

    static {
    	// Each list value is split on commas without trimming, so "rate, throttle" yields "
    	// throttle" with a leading space, and that space must then appear in the error text.
    	try {
    		apiErrorCodes = Arrays.asList(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.amazon.api.throttle.error.codes","rate,requestlimitexceeded,throttle").split(","));
    		apiErrorKeywords = Arrays.asList(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.amazon.api.throttle.error.keywords", "503,400,403,429,502,509").split(","));
    		apiThrottleRetryEnabled = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.amazon.enable.api.throttle.retry","true").equalsIgnoreCase("true");
			retryAttempts = Integer.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.amazon.url.retry.attempts.count", "1"));
			delaySeconds = Integer.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.amazon.api.throttle.retry.delay","3"));
			// Example: a configured value of 5 logs a message and falls back to 1.
			if(retryAttempts < 1 || retryAttempts > 3) {
				AMLog.logCloudMonitorDebug("AmazonAPIRateLimiter::AWS Throttle Retry Attempt count is set to "+retryAttempts+". Resetting to default value of 1.");
				retryAttempts= 1;
			}
			// Example: a configured delay of 10 is reset to 3.
			if(delaySeconds < 3 || delaySeconds > 5) {
				AMLog.logCloudMonitorDebug("AmazonAPIRateLimiter::AWS Throttle Retry & Rate Limit Delay Time is set to "+delaySeconds+". Resetting to default value of 3.");
				delaySeconds = 3;
			}			
		} catch (Exception e) {
			// A failed parse skips every later read in the block; a non-numeric retry count, for
			// instance, leaves delaySeconds at 3 and skips both range checks.
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AmazonAPIRateLimitConfig::Error loading error codes and keywords from global config::Error - "+e.getMessage());
		}
    }

    /**
     * Leaves the identifier and per-instance names null, so only the static settings and the time
     * unit are meaningful here.
     */
    public AmazonAPIRateLimiter() {
    }

    public AmazonAPIRateLimiter(String apiName, String region, String accessKey, String serviceName) {
        this.apiName = apiName;
        this.region = region;
        this.accessKey = accessKey;
        this.serviceName = serviceName;
        constructUniqueApiRequestIdentifier(accessKey, region, serviceName, apiName);
    }

    /**
     * Example: "KEY1", "us-east-1", "EC2", "DescribeInstances" gives
     * "key1-us-east-1-ec2-describeinstances".
     */
    private void constructUniqueApiRequestIdentifier(String accessKey, String region, String serviceName, String apiName) {
        // If any part is blank the identifier is left null.
        if (StringUtils.isNotBlank(accessKey) && StringUtils.isNotBlank(region) && StringUtils.isNotBlank(serviceName) && StringUtils.isNotBlank(apiName)) {
            String uniqueApiRequestKey = String.join(KEY_DELIMITER, accessKey, region, serviceName, apiName);
            uniqueApiRequestIdentifier = uniqueApiRequestKey.toLowerCase();
        }
    }

    @Override
    public String getUniqueApiRequestIdentifier() {
        return uniqueApiRequestIdentifier;
    }

    @Override
    public String getMonitorType() {
        return monitorType;
    }

    @Override
    public int getRequestLimit() {
        return requestLimit;
    }

    @Override
    public int getDelaySeconds() {
        return delaySeconds;
    }

    @Override
    public boolean isApiThrottleRetryEnabled() {
        return apiThrottleRetryEnabled;
    }

    @Override
    public int getRetryAttempts() {
        return retryAttempts;
    }

    @Override
    public String getTimeUnit() {
        return timeUnit;
    }

    @Override
    public boolean checkIfApiRequestThrottled(Properties properties) {
        try {
            String errorResponse = properties.getProperty("errorResponse");
            String errorCode = properties.getProperty("errorCode");
            // Both properties are required; a missing or blank one means not throttled.
            if (!StringUtils.isNotBlank(errorResponse) || !StringUtils.isNotBlank(errorCode)) {
                return false;
            }

            // The numeric HTTP codes are held in apiErrorKeywords, the text fragments in apiErrorCodes
            List<Integer> throttleErrorCodes = apiErrorKeywords.stream().map(Integer::parseInt).collect(Collectors.toList());
            // The numeric list is parsed on every call. A non-numeric errorCode or configured
            // entry throws NumberFormatException, which the catch logs before the method returns
            // false.
            if (throttleErrorCodes.contains(Integer.parseInt(errorCode)) && apiErrorCodes.stream().anyMatch(keyword -> errorResponse.toLowerCase().contains(keyword.toLowerCase()))) {
                AMLog.logCloudMonitorDebug("AmazonAPIRateLimiter::checkIfApiRequestThrottled()::Throttle condition met. Delaying thread. ErrorCode=" + errorCode + ";ErrorResponse=" + errorResponse);
                return true;
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("AmazonAPIRateLimiter::checkIfApiRequestThrottled()::Error::Error - " + e.getMessage(), e);
        }
        return false;
    }
}
