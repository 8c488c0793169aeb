/*
 * Holds a Node_CI array for CORBA out or inout parameters, handing marshalling and the TypeCode to
 * NodeSequenceTypeHelper.
 */
package com.adventnet.nms.topodb.corba;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class NodeSequenceTypeHolder
    implements Streamable
{

    public Node_CI value[];

    public NodeSequenceTypeHolder()
    {
        // value starts null, so _write needs an array assigned first.
        this(null);
    }

    public NodeSequenceTypeHolder(Node_CI nodes[])
    {
        value = nodes;
    }

    public void _write(OutputStream outputstream)
    {
        NodeSequenceTypeHelper.write(outputstream, value);
    }

    public void _read(InputStream inputstream)
    {
        // A new array from the stream replaces whatever value held before.
        value = NodeSequenceTypeHelper.read(inputstream);
    }

    public TypeCode _type()
    {
        return NodeSequenceTypeHelper.type();
    }
}
