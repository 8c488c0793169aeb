/*
 * Holds one Node_CI reference for CORBA out or inout parameters, with all marshalling done by
 * Node_CIHelper.
 */
package com.adventnet.nms.topodb.corba;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class Node_CIHolder
    implements Streamable
{

    public Node_CI value;

    public Node_CIHolder()
    {
        this(null);
    }

    public Node_CIHolder(Node_CI node_ci)
    {
        value = node_ci;
    }

    public void _write(OutputStream outputstream)
    {
        Node_CIHelper.write(outputstream, value);
    }

    public void _read(InputStream inputstream)
    {
        // The incoming reference is narrowed, so a reference of the wrong type raises BAD_PARAM
        // here.
        value = Node_CIHelper.read(inputstream);
    }

    public TypeCode _type()
    {
        return Node_CIHelper.type();
    }
}
