// Stand-in for the maker's log-analytics wrapper library (com.site24x7.applog.wrapper): the credentials of the current user.
package com.site24x7.applog.wrapper.interfaces;

import java.util.Locale;
import java.util.Map;

public interface UserCredentialProvider {

    Long getUserId();

    Long getUserId(Map<String, Object> wmAccountData);

    Long getZuid();

    Locale getLocale();

    Map<String, Object> getWMAccountData();

    boolean isReadDemoOAuthTokenRequest(Object request);
}

