package com.adventnet.nms.topodb;

/**
 * A managed object that groups others: its group members are the keys of the objects it holds.
 * The store keeps its name in the ManagedGroupObject table and its members in GroupTable, as for
 * any object of a GroupInterface class.
 */
public class ManagedGroupObject extends ManagedObject implements GroupInterface
{
}
