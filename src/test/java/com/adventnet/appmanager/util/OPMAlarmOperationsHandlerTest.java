package com.adventnet.appmanager.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Alarm changes handed to the monitor-group notifier's listeners, each on its own thread.
 */
class OPMAlarmOperationsHandlerTest
{
    @Test
    void twoCloseAlarmChangesReachTheListenersEachWithItsOwnUser() throws Exception
    {
        MGActionNotifier notifier = MGActionNotifier.getInstance();
        List<Object> users = new CopyOnWriteArrayList<Object>();
        CountDownLatch notified = new CountDownLatch(2);
        notifier.addObserver((o, arg) -> { users.add(((Map<?, ?>) arg).get("userName")); notified.countDown(); });
        OPMAlarmOperationsHandler handler = new OPMAlarmOperationsHandler();
        // the second change comes before the first one's thread gets the notifier
        synchronized (notifier)
        {
            handler.doAlertChangesInOPM(null, "1_Critical", "Updated", "alice");
            handler.doAlertChangesInOPM(null, "2_Critical", "Updated", "bob");
        }
        assertTrue(notified.await(30, TimeUnit.SECONDS));
        assertEquals(List.of("alice", "bob"), users.stream().map(String::valueOf).sorted().collect(Collectors.toList()));
    }
}
