/*
 * Marshals arrays of Node_CI as the alias NodeSequenceType: a 32-bit count, then each element
 * written by Node_CIHelper, and read consumes them in the same order. insert and extract route an
 * Any through these two methods. type() caches the alias over an unbounded Node_CI sequence.
 */
package com.adventnet.nms.topodb.corba;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public class NodeSequenceTypeHelper
{

    private NodeSequenceTypeHelper()
    {
    }

    public static void write(OutputStream outputstream, Node_CI nodes[])
    {
        // Writing the length first lets read size its array before decoding. A null array fails
        // here with NullPointerException.
        outputstream.write_long(nodes.length);
        for(int i = 0; i < nodes.length; i++)
            Node_CIHelper.write(outputstream, nodes[i]);

    }

    public static Node_CI[] read(InputStream inputstream)
    {
        // Example: a count of 3 allocates three slots, and each slot is filled by one
        // Node_CIHelper.read in turn.
        Node_CI nodes[] = new Node_CI[inputstream.read_long()];
        for(int i = 0; i < nodes.length; i++)
            nodes[i] = Node_CIHelper.read(inputstream);

        return nodes;
    }

    public static Node_CI[] extract(Any any)
    {
        return read(any.create_input_stream());
    }

    public static void insert(Any any, Node_CI nodes[])
    {
        OutputStream outputstream = any.create_output_stream();
        // The Any's type is set before writing, and read_value then reloads the bytes under the
        // same TypeCode.
        any.type(type());
        write(outputstream, nodes);
        any.read_value(outputstream.create_input_stream(), type());
    }

    private static TypeCode _tc;

    public static synchronized TypeCode type()
    {
        if(_tc == null)
            _tc = ORB.init().create_alias_tc(id(), "NodeSequenceType", ORB.init().create_sequence_tc(0, Node_CIHelper.type()));
        return _tc;
    }

    public static String id()
    {
        return "IDL:com/adventnet/nms/topodb/corba/NodeSequenceType:1.0";
    }

}
