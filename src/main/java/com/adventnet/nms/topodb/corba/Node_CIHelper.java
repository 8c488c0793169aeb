/*
 * Moves Node_CI references to and from CORBA streams and Anys. read sends each decoded reference
 * through narrow, and insert and extract reuse write and read. type() lazily creates one interface
 * TypeCode under the class lock and caches it.
 */
package com.adventnet.nms.topodb.corba;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.Delegate;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

public class Node_CIHelper
{

    private Node_CIHelper()
    {
    }

    public static void write(OutputStream outputstream, Node_CI node_ci)
    {
        outputstream.write_Object(node_ci);
    }

    public static Node_CI read(InputStream inputstream)
    {
        return narrow(inputstream.read_Object());
    }

    public static Node_CI extract(Any any)
    {
        return read(any.create_input_stream());
    }

    public static void insert(Any any, Node_CI node_ci)
    {
        OutputStream outputstream = any.create_output_stream();
        write(outputstream, node_ci);
        any.read_value(outputstream.create_input_stream(), type());
    }

    private static TypeCode _tc;

    public static synchronized TypeCode type()
    {
        // Because the method is synchronized, only one TypeCode is ever cached, even when callers
        // race on first use.
        if(_tc == null)
            _tc = ORB.init().create_interface_tc(id(), "Node_CI");
        return _tc;
    }

    public static String id()
    {
        return "IDL:com/adventnet/nms/topodb/corba/Node_CI:1.0";
    }

    public static Node_CI narrow(org.omg.CORBA.Object obj)
        throws BAD_PARAM
    {
        // Null maps to null.
        if(obj == null)
            return null;
        // An object that already implements Node_CI needs no stub and is returned after a cast.
        if(obj instanceof Node_CI)
            return (Node_CI)obj;
        // Otherwise the object is asked whether it supports id(). If it does, a _Node_CIStub is
        // built around its delegate. The cast assumes it extends ObjectImpl.
        if(obj._is_a(id()))
        {
            Delegate delegate = ((ObjectImpl)obj)._get_delegate();
            return new _Node_CIStub(delegate);
        } else
        {
            // Any other reference raises BAD_PARAM.
            throw new BAD_PARAM();
        }
    }

}
