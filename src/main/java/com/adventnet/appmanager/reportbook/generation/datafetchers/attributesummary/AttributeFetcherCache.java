/*
 * Caches the attribute ids that DataFetcherHelper resolves for the keys cpu, mem and disk_util,
 * plus a reverse map so getKey can turn those ids back into their key. getKey only knows ids
 * loaded by an earlier getAttributeIdsForKey call, and clear empties both maps together.
 */
package com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary;

import com.adventnet.appmanager.reportbook.generation.helpers.DataFetcherHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttributeFetcherCache {
    
    private static final Map<String, List<Long>> KEY_TO_ATTRIBUTE_IDS = new HashMap<>();
    private static final Map<Long, String> ATTRIBUTE_ID_TO_KEY = new HashMap<>();

    public static List<Long> getAttributeIdsForKey(String key) {
        if ("cpu".equals(key) || "mem".equals(key) || "disk_util".equals(key)) {
            if (KEY_TO_ATTRIBUTE_IDS.containsKey(key)) {
                return KEY_TO_ATTRIBUTE_IDS.get(key);
            }
            
            // A null result is not stored, so the next call for the key asks the helper again; an
            // id returned for two keys maps to the later one.
            List<Long> attributeIds = DataFetcherHelper.getAttributeIdFromKey(key);
            if (attributeIds != null) {
                KEY_TO_ATTRIBUTE_IDS.put(key, attributeIds);
                for (Long id : attributeIds) {
                    ATTRIBUTE_ID_TO_KEY.put(id, key);
                }
            }
            return attributeIds;
        }
        // Other keys bypass the cache and reach the helper on every call.
        return DataFetcherHelper.getAttributeIdFromKey(key);
    }

    public static String getKey(Long attributeId) {
        if (ATTRIBUTE_ID_TO_KEY.containsKey(attributeId)) {
            return ATTRIBUTE_ID_TO_KEY.get(attributeId);
        }
        // Unknown ids fall back to their decimal text, e.g. 42 gives "42".
        return String.valueOf(attributeId);
    }

    public static void clear() {
        KEY_TO_ATTRIBUTE_IDS.clear();
        ATTRIBUTE_ID_TO_KEY.clear();
    }
}
