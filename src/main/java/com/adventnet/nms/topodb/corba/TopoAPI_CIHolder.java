/*
 * Holds one TopoAPI_CI reference for CORBA out or inout parameters, marshalling through
 * TopoAPI_CIHelper.
 */
package com.adventnet.nms.topodb.corba;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class TopoAPI_CIHolder
    implements Streamable
{

    public TopoAPI_CI value;

    public TopoAPI_CIHolder()
    {
        this(null);
    }

    public TopoAPI_CIHolder(TopoAPI_CI topoapi_ci)
    {
        value = topoapi_ci;
    }

    public void _write(OutputStream outputstream)
    {
        TopoAPI_CIHelper.write(outputstream, value);
    }

    public void _read(InputStream inputstream)
    {
        // The incoming reference is narrowed, so a reference of the wrong type surfaces as
        // BAD_PARAM.
        value = TopoAPI_CIHelper.read(inputstream);
    }

    public TypeCode _type()
    {
        return TopoAPI_CIHelper.type();
    }
}
