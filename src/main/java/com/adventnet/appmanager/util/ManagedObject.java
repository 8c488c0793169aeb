/*
 * Holds one managed object's details together with the groups it belongs to. Each group the object
 * is in is mapped to a chain of nested group IDs, and insertion order is kept. getSubGroupId reads
 * the next level of one chain. getAllGroupIDs flattens every chain into one set.
 */
package com.adventnet.appmanager.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/*
 * Helper class to hold the Managed object related information along with the groups it belongs to
 */
class ManagedObject {
    protected String displayName;
    protected String type;
    protected long creationTime;
    protected String monitorName;
    protected String resourceName;
    protected long parentMoId;
    protected Map<Long, ArrayList<Long>> groupInfo; // Map<InGroupId, ArrayList<InGroupIDs from Outer to Inner group structure>>

    /**
     * A repeated groupId replaces its earlier chain. A null chain is stored and skipped later.
     */
    public void addGroupInfo(Long groupId, ArrayList<Long> childGroups) {
        if (groupInfo == null) {
            groupInfo = new LinkedHashMap<Long, ArrayList<Long>>();
        }
        groupInfo.put(groupId, childGroups);
    }

    /**
     * Returns the chain's second element, the next group inward. Example: 5 mapped to [5, 8, 12]
     * gives 8. Returns -1 if there is no chain or it has fewer than two entries.
     */
    public long getSubGroupId(long groupId) {
        if ((groupInfo != null) && (groupInfo.get(groupId) != null)) {
            ArrayList<Long> childGroups = groupInfo.get(groupId);
            if (childGroups.size() > 1) {
                return childGroups.get(1).longValue();
            }
        }
        return -1;
    }

    /**
     * Returns null, not an empty set, if no group was ever added.
     */
    public Set<Long> getAllGroupIDs () {
        if (groupInfo == null) {
            return null;
        }
        Set<Long> groupIds = new HashSet<Long>();
        for (Long groupID : groupInfo.keySet()) {
            groupIds.add(groupID);
            if (groupInfo.get(groupID) != null) {
                groupIds.addAll(groupInfo.get(groupID));
            }
        }
        return groupIds;
    }
}
