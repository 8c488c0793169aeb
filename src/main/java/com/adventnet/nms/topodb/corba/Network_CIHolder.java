/*
 * Holds one Network_CI reference for CORBA out or inout parameters, marshalling through
 * Network_CIHelper.
 */
package com.adventnet.nms.topodb.corba;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class Network_CIHolder
    implements Streamable
{

    public Network_CI value;

    public Network_CIHolder()
    {
        this(null);
    }

    public Network_CIHolder(Network_CI network_ci)
    {
        value = network_ci;
    }

    public void _write(OutputStream outputstream)
    {
        Network_CIHelper.write(outputstream, value);
    }

    public void _read(InputStream inputstream)
    {
        // _read narrows the incoming reference, so a mismatched type surfaces here as BAD_PARAM.
        value = Network_CIHelper.read(inputstream);
    }

    public TypeCode _type()
    {
        return Network_CIHelper.type();
    }
}
