// Stand-in for the maker's log-analytics wrapper library (com.site24x7.applog.wrapper): the product settings the wrapper reads.
package com.site24x7.applog.wrapper.interfaces;

public interface ProductConstantsProvider {

    boolean isProduction();

    String getRootFolderPath();

    Long getDemoUserId();

    String getThirdPartyDomainName(String domainType);

    String getApplogConfPath();
}

