package com.me.apm.core.common.api;

import java.util.Map;

/**
 * Defines a set of methods that an custom error code that can be thrown as an exception in APM product should have.
 *
 */
public interface IAPMErrorCode {
    /**
     * Returns the user friendly locale specific messaged that would explain the error.
     * @return
     */
    String getI18nErrorMessage();
    
    /**
     * Returns the error code that can be used on API calls.
     * @return
     */
    String getErrorCode();
    /**
     * {@code getAdditionalInfo()} are the map of additional information about this error. This can be anything useful for a tester or a developer to use
     * @return
     */
    Map<String, Object> getAdditionalInfo();
}
