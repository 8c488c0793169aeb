/*
 * Carries a PollAPI_CI reference in its public value field so CORBA out and inout parameters can
 * return it, with streaming and the TypeCode delegated to PollAPI_CIHelper.
 */
package com.adventnet.nms.poll.corba;

/**
 * Holder class for : PollAPI_CI
 * 
 */
public final class PollAPI_CIHolder implements org.omg.CORBA.portable.Streamable
{
    /**
     * Starts as null; _read replaces it with the narrowed reference read from the stream.
     */
    public com.adventnet.nms.poll.corba.PollAPI_CI value = null;

    public PollAPI_CIHolder()
    {
        this(null);
    }

    public PollAPI_CIHolder(final PollAPI_CI initialValue)
    {
        value = initialValue;
    }

    public void _write(final org.omg.CORBA.portable.OutputStream out)
    {
        PollAPI_CIHelper.write(out, value);
    }

    public void _read(final org.omg.CORBA.portable.InputStream in) 
    {
        value = PollAPI_CIHelper.read(in);
    }

    public org.omg.CORBA.TypeCode _type() 
    {
        return PollAPI_CIHelper.type();
    }
}
