/*
 * Carries a PollUnitObserver_CI reference in its public value field so CORBA out and inout
 * parameters can hand it back, with streaming and the TypeCode delegated to
 * PollUnitObserver_CIHelper.
 */
package com.adventnet.nms.poll.corba;

/**
 * Holder class for : PollUnitObserver_CI
 * 
 */
public final class PollUnitObserver_CIHolder implements org.omg.CORBA.portable.Streamable
{
    /**
     * Starts as null; _read replaces it with the narrowed reference read from the stream.
     */
    public com.adventnet.nms.poll.corba.PollUnitObserver_CI value = null;

    public PollUnitObserver_CIHolder()
    {
        this(null);
    }

    public PollUnitObserver_CIHolder(final PollUnitObserver_CI initialValue)
    {
        value = initialValue;
    }

    public void _write(final org.omg.CORBA.portable.OutputStream out)
    {
        PollUnitObserver_CIHelper.write(out, value);
    }

    public void _read(final org.omg.CORBA.portable.InputStream in) 
    {
        value = PollUnitObserver_CIHelper.read(in);
    }

    public org.omg.CORBA.TypeCode _type() 
    {
        return PollUnitObserver_CIHelper.type();
    }
}
