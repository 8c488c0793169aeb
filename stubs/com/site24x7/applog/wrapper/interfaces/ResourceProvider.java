// Stand-in for the maker's log-analytics wrapper library (com.site24x7.applog.wrapper): localized strings the product supplies.
package com.site24x7.applog.wrapper.interfaces;

public interface ResourceProvider {

    String getString(String key);

    String getString(String key, String[] args);
}

