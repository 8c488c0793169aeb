package com.adventnet.nms.extranet.threshold.server;

import com.adventnet.nms.extranet.threshold.common.ThresholdData;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.ThresholdObject;
import com.adventnet.nms.util.NmsUtil;

import java.util.Vector;

/**
 * Looks up the thresholds that the poll module holds (PollAPI.getAllThresholdObjects) by name.
 */
public class ThresholdHandler {
    /**
     * Created eagerly; it holds no state, so one instance serves all callers.
     */
    private static final ThresholdHandler INSTANCE = new ThresholdHandler();

    public static ThresholdHandler getInstance() {
        return INSTANCE;
    }

    /** The threshold of that name, or null when the poll module is not up or holds no such threshold. */
    public ThresholdData getThresholdData(String name) throws Exception {
        // Null when the poll module has not registered its API.
        PollAPI pollApi = (PollAPI) NmsUtil.getAPI("PollAPI");
        if (pollApi == null) {
            return null;
        }
        Vector thresholds = pollApi.getAllThresholdObjects();
        // Each call fetches the whole list and scans it. When several thresholds share a name, the
        // first one wins.
        for (int i = 0; thresholds != null && i < thresholds.size(); i++) {
            ThresholdObject threshold = (ThresholdObject) thresholds.elementAt(i);
            // A null name throws NullPointerException, and a threshold without a name never
            // matches.
            if (name.equals(threshold.getName())) {
                return new ThresholdData(threshold);
            }
        }
        return null;
    }
}
