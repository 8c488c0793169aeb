/*
 * A single shared JCo destination provider that serves connection Properties by destination name
 * from a static concurrent map. addDestination and removeDestinationProperties change the map and
 * then tell the JCo event listener, if one is set, which destination was updated or deleted.
 * getDestinationProperties answers JCo lookups and throws for names never added.
 */
package com.adventnet.appmanager.server.sap.datacollection;

import com.sap.conn.jco.ext.DestinationDataEventListener;
import com.sap.conn.jco.ext.DestinationDataProvider;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Following class is used to provide runtime values for monitoring in jco3
 */
public class SapDestinationDataProvider implements DestinationDataProvider {

    private static final SapDestinationDataProvider INSTANCE = new SapDestinationDataProvider();

    public static SapDestinationDataProvider getInstance() {
        return INSTANCE;
    }

    private SapDestinationDataProvider() {
    }

    /**
     * Static and concurrent, so every caller and JCo thread reads and writes one shared table.
     */
    static Map<String, Properties> destinationpropertymap = new ConcurrentHashMap<String, Properties>();

    private volatile DestinationDataEventListener eventListener;

    public void addDestination(String destinationName, Properties destinationProperties) {
        // Adding under an existing name replaces the earlier properties; the listener is notified
        // after the map changes.
        destinationpropertymap.put(destinationName, destinationProperties);
        if (eventListener != null) {
            eventListener.updated(destinationName);
        }

    }

    public void removeDestinationProperties(String destinationName) {
        if (destinationpropertymap != null && destinationpropertymap.containsKey(destinationName)) {
            destinationpropertymap.remove(destinationName);
            if (eventListener != null) {
                eventListener.deleted(destinationName);
            }
        }

    }

    public Properties getDestinationProperties(String destinationName) {

        if (destinationpropertymap.containsKey(destinationName)) {
            return destinationpropertymap.get(destinationName);
        } else {
            // Unknown names throw instead of returning null.
            throw new RuntimeException("JCo destination not found: " + destinationName);
        }
    }

    public void setDestinationDataEventListener(DestinationDataEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public boolean supportsEvents() {
        return true;
    }
}
