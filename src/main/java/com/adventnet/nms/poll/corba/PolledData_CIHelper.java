/*
 * Moves PolledData_CI object references to and from CORBA streams and Any values, and supplies the
 * interface's type code and repository id. write and read use the stream's object-reference calls.
 * extract and insert reuse them through the Any's own streams. read depends on narrow to turn a
 * generic reference into the typed one.
 */
package com.adventnet.nms.poll.corba;

import org.omg.CORBA.Any;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public class PolledData_CIHelper
{   
    /**
     * Built lazily by type() and then reused. type() is synchronized on the class, so only one
     * TypeCode is ever created.
     */
    private static org.omg.CORBA.TypeCode _tc = null;

    private PolledData_CIHelper()
    {
    }
    public static void write(OutputStream out, com.adventnet.nms.poll.corba.PolledData_CI that)
    {
        out.write_Object(that);
    }
    public static com.adventnet.nms.poll.corba.PolledData_CI read(InputStream in)
    {
        return narrow(in.read_Object());
    }
    public static com.adventnet.nms.poll.corba.PolledData_CI extract(Any a)
    {
        return read(a.create_input_stream());
    }
    public static void insert(Any a, com.adventnet.nms.poll.corba.PolledData_CI that)
    {
        OutputStream out = a.create_output_stream();
        write(out, that);
        // Reads the written bytes back into the Any under this interface's TypeCode, so the Any
        // holds the reference with the right type.
        a.read_value(out.create_input_stream(), type());
    }
    public synchronized static TypeCode type()
    {
        if (_tc == null)
        {
            _tc = org.omg.CORBA.ORB.init().create_interface_tc(id(), "PolledData_CI");
        }
        return _tc;
    }
    public static String id()
    {
        return "IDL:com/adventnet/nms/poll/corba/PolledData_CI:1.0";
    }
    /**
     * A null reference passes through and a local PolledData_CI is cast. A remote reference that
     * answers _is_a for this id is wrapped in a new stub that shares its delegate. Anything else
     * raises BAD_PARAM.
     */
    public static PolledData_CI narrow(org.omg.CORBA.Object obj)
        throws org.omg.CORBA.BAD_PARAM
    {
        if (obj == null)
        {
            return null;
        }
        else if (obj instanceof PolledData_CI)
        {
            return (PolledData_CI)obj;
        }
        else if (obj._is_a(id()))
        {
            org.omg.CORBA.portable.Delegate delegate =
              ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate();
            return new _PolledData_CIStub(delegate);
        }
        else
        {
            throw new org.omg.CORBA.BAD_PARAM();
        }
    }
}
