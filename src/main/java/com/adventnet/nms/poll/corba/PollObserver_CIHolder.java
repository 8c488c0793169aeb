/*
 * Carries a PollObserver_CI reference in its public value field so CORBA out and inout parameters
 * can return it, with streaming and the TypeCode handled by PollObserver_CIHelper.
 */
package com.adventnet.nms.poll.corba;

/**
 * Holder class for : PollObserver_CI
 * 
 */
public final class PollObserver_CIHolder implements org.omg.CORBA.portable.Streamable
{
    /**
     * Starts as null; _read overwrites it with the narrowed reference read from the stream.
     */
    public com.adventnet.nms.poll.corba.PollObserver_CI value = null;

    public PollObserver_CIHolder()
    {
        this(null);
    }

    public PollObserver_CIHolder(final PollObserver_CI initialValue)
    {
        value = initialValue;
    }

    public void _write(final org.omg.CORBA.portable.OutputStream out)
    {
        PollObserver_CIHelper.write(out, value);
    }

    public void _read(final org.omg.CORBA.portable.InputStream in) 
    {
        value = PollObserver_CIHelper.read(in);
    }

    public org.omg.CORBA.TypeCode _type() 
    {
        return PollObserver_CIHelper.type();
    }
}
