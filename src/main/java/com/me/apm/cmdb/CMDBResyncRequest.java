/*
 * Holds the parameters of one CI resync request: a sync mode, optional resource ids, a
 * modification time, a single MAS id, or a per-MAS map of modification times. Each narrower
 * constructor delegates to the full one and fills the parts it does not take with null or zero.
 * Values can only be read after construction, since the class has no setters.
 */
package com.me.apm.cmdb;

import com.me.apm.cmdb.cisync.CISyncHandler;

import java.util.List;
import java.util.Map;

public class CMDBResyncRequest {

    private List<Long> resourceIds= null;
    /**
     * FULL remains only after the no-argument constructor; every other constructor overwrites it
     * with the mode passed in, which may be null.
     */
    private CISyncHandler.SYNC_MODE syncMode = CISyncHandler.SYNC_MODE.FULL;
    private long modTime = 0;
    private int masId = 0;
    private Map<Integer, Long> masIdVsModTime = null;

    public CMDBResyncRequest(List<Long> resourceIds, CISyncHandler.SYNC_MODE mode, long modTime, int masId , Map<Integer, Long> masIdVsModTime) {
        this.resourceIds = resourceIds;
        this.syncMode = mode;
        this.modTime = modTime;
        this.masId = masId;
        this.masIdVsModTime = masIdVsModTime;
    }

    public CMDBResyncRequest(CISyncHandler.SYNC_MODE mode, List<Long> resourceIds) {
        this(resourceIds, mode, 0L, 0, null);
    }

    public CMDBResyncRequest(CISyncHandler.SYNC_MODE mode, Map<Integer, Long> masIdVsModTime) {
        this(null, mode, 0L, 0, masIdVsModTime);
    }

    public CMDBResyncRequest(CISyncHandler.SYNC_MODE mode, int masId) {
        this(null, mode, 0L, masId, null);
    }

    public CMDBResyncRequest() {
    }

    public List<Long> getResourceIds() {
        return resourceIds;
    }

    public CISyncHandler.SYNC_MODE getSyncMode() {
        return syncMode;
    }

    public long getModTime() {
        return modTime;
    }

    public int getMasId() {
        return masId;
    }

    public Map<Integer, Long> getMasIdVsModTime() {
        return masIdVsModTime;
    }
}
