package com.adventnet.nms.startnms;

/**
 * Marks the classes that take part in the generic (module-independent) exchange between the front
 * end and the back end, carried under the session id GENERIC_ID: class path (1001), shut down
 * (1002), challenge (1003), server type (804) and runtime admin (1000) requests.
 */
public interface GenericConstants
{
}
