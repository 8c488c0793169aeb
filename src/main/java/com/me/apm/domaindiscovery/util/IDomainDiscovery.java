/*
 * A discovery method: a type label, an applicability check that defaults to true, and discovery
 * returning names.
 */
package com.me.apm.domaindiscovery.util;

import java.util.List;

public interface IDomainDiscovery {

    String getType();

    default boolean isApplicable(DiscoveryContext context) {
        return true;
    }

    List<String> discover(DiscoveryContext context);
}
