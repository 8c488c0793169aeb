/*
 * Moves TopoAPI_CI references to and from CORBA streams and Anys. read sends every decoded
 * reference through narrow, and insert and extract reuse write and read. type() lazily builds one
 * interface TypeCode under the class lock and caches it.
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

public class TopoAPI_CIHelper
{

    private TopoAPI_CIHelper()
    {
    }

    public static void write(OutputStream outputstream, TopoAPI_CI topoapi_ci)
    {
        outputstream.write_Object(topoapi_ci);
    }

    public static TopoAPI_CI read(InputStream inputstream)
    {
        return narrow(inputstream.read_Object());
    }

    public static TopoAPI_CI extract(Any any)
    {
        return read(any.create_input_stream());
    }

    public static void insert(Any any, TopoAPI_CI topoapi_ci)
    {
        OutputStream outputstream = any.create_output_stream();
        write(outputstream, topoapi_ci);
        any.read_value(outputstream.create_input_stream(), type());
    }

    private static TypeCode _tc;

    public static synchronized TypeCode type()
    {
        // Concurrent first callers are serialized by the synchronized modifier, so a single
        // TypeCode is created and reused.
        if(_tc == null)
            _tc = ORB.init().create_interface_tc(id(), "TopoAPI_CI");
        return _tc;
    }

    public static String id()
    {
        return "IDL:com/adventnet/nms/topodb/corba/TopoAPI_CI:1.0";
    }

    public static TopoAPI_CI narrow(org.omg.CORBA.Object obj)
        throws BAD_PARAM
    {
        // A null reference is returned as null.
        if(obj == null)
            return null;
        // A local object that already implements TopoAPI_CI is returned after a cast, without a
        // stub.
        if(obj instanceof TopoAPI_CI)
            return (TopoAPI_CI)obj;
        // _is_a asks the object whether it supports id(). If it does, a _TopoAPI_CIStub is made
        // that shares the delegate, and the cast assumes the object extends ObjectImpl.
        if(obj._is_a(id()))
        {
            Delegate delegate = ((ObjectImpl)obj)._get_delegate();
            return new _TopoAPI_CIStub(delegate);
        } else
        {
            // A reference that fails the check raises BAD_PARAM.
            throw new BAD_PARAM();
        }
    }

}
