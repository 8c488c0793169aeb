/*
 * Converts PollUnitObserver_CI references to and from CORBA streams and Any values, and narrows
 * plain CORBA objects to that interface; PollUnitObserver_CIHolder relies on its write, read and
 * type. References travel as ordinary CORBA object references, and read() always narrows what it
 * reads.
 */
package com.adventnet.nms.poll.corba;

/**
 * Helper class for : PollUnitObserver_CI
 * 
 */
public class PollUnitObserver_CIHelper
{
    private static org.omg.CORBA.TypeCode _tc;

    private PollUnitObserver_CIHelper()
    {
        // Empty private constructor to prevent instantiation of this class
    }

    public static void write(org.omg.CORBA.portable.OutputStream os, com.adventnet.nms.poll.corba.PollUnitObserver_CI that)
    {
        os.write_Object(that);
    }

    public static com.adventnet.nms.poll.corba.PollUnitObserver_CI read(org.omg.CORBA.portable.InputStream is)
    {
        return narrow(is.read_Object());
    }

    public static com.adventnet.nms.poll.corba.PollUnitObserver_CI extract(org.omg.CORBA.Any any)
    {
        return read(any.create_input_stream());
    }

    public static void insert(org.omg.CORBA.Any any, com.adventnet.nms.poll.corba.PollUnitObserver_CI that)
    {
        org.omg.CORBA.portable.OutputStream os = any.create_output_stream();
        write(os, that);
        // The Any is filled by reading back what was just written, tagged with this interface's
        // TypeCode.
        any.read_value(os.create_input_stream(), type());
    }

    /**
     * The TypeCode is created lazily, once, with the default ORB; synchronized keeps concurrent
     * first calls from creating two of them.
     */
    public synchronized static org.omg.CORBA.TypeCode type() {
        if (_tc == null) {
            _tc = org.omg.CORBA.ORB.init().create_interface_tc(id(), "PollUnitObserver_CI");
        }
        return _tc;
    }

    public static String id()
    {
        return "IDL:com/adventnet/nms/poll/corba/PollUnitObserver_CI:1.0";
    }
	
    /**
     * Returns null for null and the object itself when it already implements PollUnitObserver_CI;
     * otherwise _is_a checks the repository id, BAD_PARAM is thrown on a mismatch, and a
     * _PollUnitObserver_CIStub is wrapped around the object's delegate.
     */
    public static PollUnitObserver_CI narrow(final org.omg.CORBA.Object obj)
        throws org.omg.CORBA.BAD_PARAM
    {
        if (obj == null) { return null; }
        if (obj instanceof PollUnitObserver_CI) { return (PollUnitObserver_CI) obj; }
        if (!obj._is_a(id()))
        {
            throw new org.omg.CORBA.BAD_PARAM();
        }

        final org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate();
        return new _PollUnitObserver_CIStub(delegate);
    }
}
