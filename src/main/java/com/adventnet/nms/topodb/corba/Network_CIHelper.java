/*
 * Moves Network_CI references to and from CORBA streams and Anys. write and read pass the object
 * reference itself, and read sends the decoded reference through narrow so that callers get a
 * typed Network_CI. insert and extract reuse write and read. type() lazily builds one interface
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

public class Network_CIHelper
{

    private Network_CIHelper()
    {
    }

    public static void write(OutputStream outputstream, Network_CI network_ci)
    {
        outputstream.write_Object(network_ci);
    }

    public static Network_CI read(InputStream inputstream)
    {
        return narrow(inputstream.read_Object());
    }

    public static Network_CI extract(Any any)
    {
        return read(any.create_input_stream());
    }

    public static void insert(Any any, Network_CI network_ci)
    {
        OutputStream outputstream = any.create_output_stream();
        write(outputstream, network_ci);
        any.read_value(outputstream.create_input_stream(), type());
    }

    private static TypeCode _tc;

    public static synchronized TypeCode type()
    {
        // The synchronized check-then-assign means concurrent first callers share a single cached
        // TypeCode.
        if(_tc == null)
            _tc = ORB.init().create_interface_tc(id(), "Network_CI");
        return _tc;
    }

    public static String id()
    {
        return "IDL:com/adventnet/nms/topodb/corba/Network_CI:1.0";
    }

    public static Network_CI narrow(org.omg.CORBA.Object obj)
        throws BAD_PARAM
    {
        // A null reference passes through as null instead of failing.
        if(obj == null)
            return null;
        // An object that already implements Network_CI is returned as it is, with no stub built.
        if(obj instanceof Network_CI)
            return (Network_CI)obj;
        // _is_a asks the object whether it supports id(). For a remote reference this can involve
        // a call to the remote side.
        if(obj._is_a(id()))
        {
            // The cast assumes obj extends ObjectImpl. The new stub shares the same delegate, so
            // it targets the same object.
            Delegate delegate = ((ObjectImpl)obj)._get_delegate();
            return new _Network_CIStub(delegate);
        } else
        {
            // A reference that fails the type check raises BAD_PARAM.
            throw new BAD_PARAM();
        }
    }

}
