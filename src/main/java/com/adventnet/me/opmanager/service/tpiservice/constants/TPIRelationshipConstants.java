package com.adventnet.me.opmanager.service.tpiservice.constants;

/**
 * Settings of the relationship sync to the integrated products.
 */
public class TPIRelationshipConstants {

    /**
     * An online demo shows relationships but syncs none to the integrated product.
     */
    public static boolean isOnlineDemo = false;
}
