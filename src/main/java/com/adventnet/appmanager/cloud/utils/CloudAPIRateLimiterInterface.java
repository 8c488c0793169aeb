/*
 * Describes a cloud provider's rate-limit settings and throttle detection, which
 * CloudAPIRateLimiter reads to count requests and decide when to delay.
 */
package com.adventnet.appmanager.cloud.utils;

import java.util.Properties;

public interface CloudAPIRateLimiterInterface {
    String getUniqueApiRequestIdentifier();

    String getMonitorType();

    boolean isApiThrottleRetryEnabled();

    int getRetryAttempts();

    boolean checkIfApiRequestThrottled(Properties properties);

    int getDelaySeconds();

    int getRequestLimit();

    String getTimeUnit();
}
