/*
 * Remote interface for a node. It adds an IpAddress_CI array and a parent Network_CI array, each
 * with a getter and setter, to the TopoObject_CI accessors it inherits.
 */
package com.adventnet.nms.topodb.corba;

import org.omg.CORBA.portable.IDLEntity;

public interface Node_CI
    extends org.omg.CORBA.Object, IDLEntity, TopoObject_CI
{

    public abstract IpAddress_CI[] getIpaddrs_CT();

    public abstract void setIpaddrs_CT(IpAddress_CI addresses[]);

    public abstract Network_CI[] getParentNets_CT();

    public abstract void setParentNets_CT(Network_CI networks[]);
}
