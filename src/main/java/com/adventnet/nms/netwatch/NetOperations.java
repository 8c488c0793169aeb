package com.adventnet.nms.netwatch;

/**
 * Questions a NetSearcher asks about the network it walks (see topodb.NetOperationsImpl).
 */
public interface NetOperations
{
    /** Whether ip is in the watcher's network and in none of its subnets. */
    boolean isInNetwork(String ip, NetWatcher nw);

    /** Whether ip is inside the seed's discovery range of the watcher's network. */
    boolean isInRange(String ip, NetWatcher nw);

    /**
     * Every watcher creates its instance by name from NetWatcher.NET_OPERATIONS_CLASS, so
     * implementations need a public no-argument constructor.
     */
    boolean isBroadcastAddr(String ip);
}
