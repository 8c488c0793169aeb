/*
 * Declares the accessors shared by topology objects. It extends ManagedObject_CI, so any
 * TopoObject_CI is accepted where a ManagedObject_CI is expected, as in TopoAPI_CI.addObject_CT.
 * Each property is a getter and setter pair: string address, community and netmask fields, an int
 * port, a base MIB string, and boolean kind flags.
 */
package com.adventnet.nms.topodb.corba;

import org.omg.CORBA.portable.IDLEntity;

public interface TopoObject_CI
    extends org.omg.CORBA.Object, IDLEntity, ManagedObject_CI
{

    public abstract String getIpAddress();

    public abstract void setIpAddress(String ipAddress);

    public abstract String getCommunity();

    public abstract void setCommunity(String community);

    public abstract String getWriteCommunity();

    public abstract void setWriteCommunity(String writeCommunity);

    /**
     * The port is a plain Java int, and the signature sets no range on it.
     */
    public abstract int getSnmpport();

    public abstract void setSnmpport(int port);

    public abstract String getBaseMibs();

    public abstract void setBaseMibs(String baseMibs);

    public abstract String getNetmask();

    public abstract void setNetmask(String netmask);

    /**
     * Network_CI and Node_CI both inherit these flags. Nothing in the interface ties a flag's
     * value to the object's actual type.
     */
    public abstract boolean getIsNode();

    public abstract void setIsNode(boolean isNode);

    public abstract boolean getIsNetwork();

    public abstract void setIsNetwork(boolean isNetwork);

    public abstract boolean getIsInterface();

    public abstract void setIsInterface(boolean isInterface);

    public abstract boolean getIsRouter();

    public abstract void setIsRouter(boolean isRouter);

    public abstract boolean getIsSNMP();

    public abstract void setIsSNMP(boolean isSNMP);
}
