/*
 * Remote interface for a network object. On top of the TopoObject_CI accessors it adds getter and
 * setter pairs for subnet strings, subnet masks, IpAddress_CI references, a discover flag and the
 * member Node_CI objects.
 */
package com.adventnet.nms.topodb.corba;

import org.omg.CORBA.portable.IDLEntity;

public interface Network_CI
    extends org.omg.CORBA.Object, IDLEntity, TopoObject_CI
{

    public abstract String[] getSubNets_CT();

    public abstract void setSubNets_CT(String subNets[]);

    public abstract String[] getSubNetMasks_CT();

    public abstract void setSubNetMasks_CT(String subNetMasks[]);

    public abstract IpAddress_CI[] getIpaddrs_CT();

    public abstract void setIpaddrs_CT(IpAddress_CI addresses[]);

    public abstract boolean getDiscover();

    public abstract void setDiscover(boolean discover);

    /**
     * Node_CI in turn lists its parent Network_CI objects, so each of the two types refers to the
     * other.
     */
    public abstract Node_CI[] getNodes_CT();

    public abstract void setNodes_CT(Node_CI nodes[]);
}
