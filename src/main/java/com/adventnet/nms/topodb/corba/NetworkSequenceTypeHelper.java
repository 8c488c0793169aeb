/*
 * Marshals arrays of Network_CI as the IDL alias NetworkSequenceType. write emits a 32-bit count
 * and then each element through Network_CIHelper, and read reverses that order, so the two must
 * stay in step. insert and extract send an Any through the same write and read. type() caches the
 * alias TypeCode for an unbounded sequence of Network_CI.
 */
package com.adventnet.nms.topodb.corba;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public class NetworkSequenceTypeHelper
{

    private NetworkSequenceTypeHelper()
    {
    }

    public static void write(OutputStream outputstream, Network_CI network_ci[])
    {
        // The count goes first so that read can size the array before it decodes any element. A
        // null array throws NullPointerException on this line.
        outputstream.write_long(network_ci.length);
        for(int i = 0; i < network_ci.length; i++)
            Network_CIHelper.write(outputstream, network_ci[i]);

    }

    public static Network_CI[] read(InputStream inputstream)
    {
        // A negative count read from the stream makes this allocation throw
        // NegativeArraySizeException. A count of 0 gives an empty array.
        Network_CI network_ci[] = new Network_CI[inputstream.read_long()];
        for(int i = 0; i < network_ci.length; i++)
            network_ci[i] = Network_CIHelper.read(inputstream);

        return network_ci;
    }

    public static Network_CI[] extract(Any any)
    {
        return read(any.create_input_stream());
    }

    public static void insert(Any any, Network_CI network_ci[])
    {
        OutputStream outputstream = any.create_output_stream();
        any.type(type());
        write(outputstream, network_ci);
        // read_value loads the encoded bytes back into the Any along with the TypeCode, so the Any
        // ends up holding the value itself.
        any.read_value(outputstream.create_input_stream(), type());
    }

    private static TypeCode _tc;

    public static synchronized TypeCode type()
    {
        if(_tc == null)
            _tc = ORB.init().create_alias_tc(id(), "NetworkSequenceType", ORB.init().create_sequence_tc(0, Network_CIHelper.type()));
        return _tc;
    }

    public static String id()
    {
        return "IDL:com/adventnet/nms/topodb/corba/NetworkSequenceType:1.0";
    }

}
