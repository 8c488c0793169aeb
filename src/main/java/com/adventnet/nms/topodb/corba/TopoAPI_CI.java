/*
 * Declares the remote interface of the topology database service, extending CommonAPI_CI. It
 * covers name lookups that return ManagedObject_CI, Node_CI, Network_CI or IpAddress_CI
 * references, and calls that add, update, refresh or delete managed objects. It also has name
 * lists returned as String arrays, counters, status polling, status updates that take a
 * SeverityStateEnum, and setters for managed and discover flags. Only signatures are declared
 * here.
 */
package com.adventnet.nms.topodb.corba;

import com.adventnet.nms.common.corba.CommonAPI_CI;
import com.adventnet.nms.common.corba.Property_CT;

import org.omg.CORBA.portable.IDLEntity;

public interface TopoAPI_CI
    extends org.omg.CORBA.Object, IDLEntity, CommonAPI_CI
{

    public abstract boolean setAutoCommit(boolean autoCommit);

    public abstract boolean register_CT(TopoObserver_CI observer);

    /**
     * addNode_CT and addObject_CT return a String, while deleteObject_CT and the update calls
     * report their outcome as a boolean.
     */
    public abstract String addNode_CT(ManagedObject_CI object, boolean firstFlag, boolean secondFlag);

    public abstract String addObject_CT(ManagedObject_CI object, boolean flagValue);

    public abstract boolean deleteObject_CT(ManagedObject_CI object);

    public abstract boolean deleteObjectWithSubElements_CT(ManagedObject_CI object, boolean flagValue);

    public abstract String[] getDbObjets_CT();

    public abstract ManagedObject_CI checkOut_CT(String name);

    public abstract ManagedObject_CI checkOutIfAvailable_CT(String name);

    public abstract ManagedObject_CI getByName_CT(String name);

    public abstract Node_CI getNode_CT(String name);

    public abstract Network_CI getNet_CT(String name);

    public abstract IpAddress_CI getInterface_CT(String name);

    public abstract String[] getInterfaces_CT();

    public abstract String[] getNetworks_CT(String name);

    public abstract String[] getNodes_CT(String name);

    /**
     * Picks the object by name and passes its new severity as a SeverityStateEnum.
     */
    public abstract boolean updateStatus_CT(String name, SeverityStateEnum severitystateenum);

    public abstract boolean refreshObject_CT(ManagedObject_CI object);

    public abstract boolean updateObject_CT(ManagedObject_CI object);

    public abstract void saveTopoDBState_CT();

    /**
     * pollStatus takes an array of Property_CT from the common package, whereas doStatusPoll takes
     * a single name.
     */
    public abstract void pollStatus(Property_CT properties[]);

    public abstract void doStatusPoll(String name);

    public abstract int getNumObjects();

    public abstract int getNumNetworks();

    public abstract int getNumNodes();

    public abstract int getNumInterfaces();

    public abstract boolean isInitialized();

    public abstract void setManaged_CT(String name, boolean managed);

    /**
     * Unlike setManaged_CT, these two variants take the object reference instead of a name.
     */
    public abstract void setManagedForNetwork_CT(Network_CI network, boolean managed);

    public abstract void setManagedForNode_CT(Node_CI node, boolean managed);

    public abstract void setDiscover_CT(String name, boolean discover);
}
