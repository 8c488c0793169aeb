/*
 * Holds one SeverityStateEnum for CORBA out or inout parameters, marshalling through
 * SeverityStateEnumHelper.
 */
package com.adventnet.nms.topodb.corba;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class SeverityStateEnumHolder
    implements Streamable
{

    public SeverityStateEnum value;

    public SeverityStateEnumHolder()
    {
        // value starts null, and _write would fail on it because the helper calls value().
        this(null);
    }

    public SeverityStateEnumHolder(SeverityStateEnum severitystateenum)
    {
        value = severitystateenum;
    }

    public void _write(OutputStream outputstream)
    {
        SeverityStateEnumHelper.write(outputstream, value);
    }

    public void _read(InputStream inputstream)
    {
        // A code outside 0 to 5 in the stream raises BAD_PARAM from from_int.
        value = SeverityStateEnumHelper.read(inputstream);
    }

    public TypeCode _type()
    {
        return SeverityStateEnumHelper.type();
    }
}
