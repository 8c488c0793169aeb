package com.adventnet.nms.topodb;

/**
 * Marks a ManagedObject class whose objects are groups of others (their group members); the
 * store treats such objects as groups even when isGroup is false.
 */
public interface GroupInterface
{
}
