/*
 * Holds a Network_CI array for use as a CORBA out or inout parameter, passing marshalling and the
 * TypeCode to NetworkSequenceTypeHelper.
 */
package com.adventnet.nms.topodb.corba;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class NetworkSequenceTypeHolder
    implements Streamable
{

    public Network_CI value[];

    public NetworkSequenceTypeHolder()
    {
        // value starts null and must be assigned before _write, because the helper reads its
        // length.
        this(null);
    }

    public NetworkSequenceTypeHolder(Network_CI networks[])
    {
        value = networks;
    }

    public void _write(OutputStream outputstream)
    {
        NetworkSequenceTypeHelper.write(outputstream, value);
    }

    public void _read(InputStream inputstream)
    {
        // Replaces value with a freshly allocated array instead of filling the old one.
        value = NetworkSequenceTypeHelper.read(inputstream);
    }

    public TypeCode _type()
    {
        return NetworkSequenceTypeHelper.type();
    }
}
