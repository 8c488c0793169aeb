package com.me.apm.rdb.api.v3.dao;

/**
 * Data access of the organization map (the element graph of the relationship database).
 */
public class OrgMapDao {

    /**
     * Orders the health statuses of monitors from worst to best: critical (1) ranks 0, warning (4)
     * 1, clear (5) 2, and unknown (7) or any other status 3; so the worst status of a node's
     * monitors is the one shown.
     */
    public static int statusRank(int status) {
        // Any status not listed, unknown included, ranks last, so it never hides a known status of
        // the same node.
        switch (status) {
            case 1:
                return 0;
            case 4:
                return 1;
            case 5:
                return 2;
            default:
                return 3;
        }
    }
}
