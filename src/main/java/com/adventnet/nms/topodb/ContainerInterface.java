package com.adventnet.nms.topodb;

/**
 * Marks a ManagedObject class whose objects contain others (their children keys), as a network
 * contains its nodes; the store treats such objects as containers even when isContainer is false.
 */
public interface ContainerInterface
{
}
