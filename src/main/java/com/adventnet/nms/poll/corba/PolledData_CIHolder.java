/*
 * Wraps one PolledData_CI reference so it can be passed as a CORBA out or inout argument. Reading,
 * writing and the type code all go through PolledData_CIHelper.
 */
package com.adventnet.nms.poll.corba;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

final public class PolledData_CIHolder
    implements org.omg.CORBA.portable.Streamable
{   
    public PolledData_CI value;
    public PolledData_CIHolder()
    {
        this(null);
    }
    public PolledData_CIHolder(PolledData_CI that)
    {
        this.value = that;
    }
    public void _write(OutputStream out)
    {
        PolledData_CIHelper.write(out, value);
    }
    public void _read(InputStream in)
    {
        value = PolledData_CIHelper.read(in);
    }
    public org.omg.CORBA.TypeCode _type()
    {
        return PolledData_CIHelper.type();
    }
}
