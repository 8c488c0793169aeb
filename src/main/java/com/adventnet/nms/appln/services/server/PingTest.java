package com.adventnet.nms.appln.services.server;

import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.nms.util.Ping;

/**
 * The ping check of the application services: whether a host answers, with the configured retries
 * (am.ping.retries).
 */
public class PingTest {

    /** The milliseconds the host took to answer (at least 1), or -1 when it did not answer. */
    public int ping(String host) {
        // The time includes all the retries Ping makes.
        long start = System.currentTimeMillis();
        if (!Ping.ping(host, PingTestConstants.PING_RETRIES)) {
            return -1;
        }
        // At least 1, so a host that answers within the same millisecond is never taken for an
        // unmeasured time.
        return (int) Math.max(1, System.currentTimeMillis() - start);
    }
}
