// Stand-in for the maker's log-analytics wrapper library (com.site24x7.applog.wrapper): the roles of the current user.
package com.site24x7.applog.wrapper.interfaces;

public interface UserRoles {

    boolean isMSPCustomer();

    boolean isFreeUser();

    boolean isMSPAdmin();

    boolean isMSP();
}

