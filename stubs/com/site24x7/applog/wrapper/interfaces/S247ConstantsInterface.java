// Stand-in for the maker's log-analytics wrapper library (com.site24x7.applog.wrapper): host names and constants the product supplies.
package com.site24x7.applog.wrapper.interfaces;

public interface S247ConstantsInterface {

    String getStaticDownloadsHostName();

    String getPlusServerHostName();

    boolean isLocalGrid();

    boolean isZohoCorpUser(Long userId);

    String getHostName();

    String getConstantsValue(String key);

    String getZohoLogsLink(String type, String uniqueId,long startTime,long endTime);
}

