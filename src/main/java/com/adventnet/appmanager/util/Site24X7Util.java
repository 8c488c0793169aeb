package com.adventnet.appmanager.util;

import java.util.HashMap;

/**
 * The Site24x7 monitors kept in memory (DBUtil.site24x7monList: account id to the monitors of the
 * account by resource name; DBUtil.site24x7monListMapping: resource name to account id).
 */
public class Site24X7Util {

    /** Forgets the cached Site24x7 data of the deleted resource. */
    public static void removeDataFromCache(String resourceId) {
        // A resource without a name has nothing cached to remove.
        String resName = DBUtil.getResourceNameFromId(resourceId);
        if (resName == null) {
            return;
        }
        // The mapping names the account whose monitor map holds the resource. No account means
        // nothing else is cached.
        String accountId = DBUtil.site24x7monListMapping.remove(resName);
        if (accountId != null) {
            HashMap monitors = DBUtil.site24x7monList.get(accountId);
            if (monitors != null) {
                monitors.remove(resName);
            }
        }
    }
}
