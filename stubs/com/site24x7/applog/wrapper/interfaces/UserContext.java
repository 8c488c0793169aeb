// Stand-in for the maker's log-analytics wrapper library (com.site24x7.applog.wrapper): the current user.
package com.site24x7.applog.wrapper.interfaces;

import java.util.Locale;

public interface UserContext {

    Long getUserId();

    Locale getLocale();

    boolean isClientRequest();

    UserRoles getUserRoles();
}

