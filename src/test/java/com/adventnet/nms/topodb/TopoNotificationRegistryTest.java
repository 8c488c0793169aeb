package com.adventnet.nms.topodb;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Serializable;
import java.rmi.MarshalledObject;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** A remote client's filter reaches the registry as a new copy at each call, its handler as an equal stub. */
class TopoNotificationRegistryTest
{
    record Handler(String client) implements TopoNotificationHandler, Serializable
    {
        public boolean handleNotification(Properties[] pList) { return true; }
    }

    @Test
    void aRemoteClientUnregistersTheFilterItRegistered() throws Exception
    {
        TopoNotificationRegistry registry = new TopoNotificationRegistry();
        TopoNotificationFilter filter = new TopoNotificationFilter(null, new Handler("tl1"));
        assertTrue(registry.registerNotificationFilter(new MarshalledObject<>(filter).get()));
        assertTrue(registry.unregisterNotificationFilter(new MarshalledObject<>(filter).get()));
    }
}
