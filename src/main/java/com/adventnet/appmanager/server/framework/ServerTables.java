package com.adventnet.appmanager.server.framework;

/**
 * The NMS topology and data collection tables that hold a row per server monitor beside
 * AM_ManagedObject; ServerRepairFatalErrors removes their stray rows and refills missing ones, in
 * this order (parents before children).
 */
public enum ServerTables {
    /**
     * The repair relies on declaration order, so a new table must come after its parent tables.
     */
    MANAGEDOBJECT,
    TOPOOBJECT,
    NODE,
    IPADDRESS,
    INETSERVICE,
    COLLECTDATA,
    HOSTDETAILS
}
