/*
 * Wraps one ManagedObject_CI reference in a mutable holder so it can be passed as a CORBA out or
 * inout parameter. The public value field is what both sides read or overwrite, and _write, _read
 * and _type each forward to ManagedObject_CIHelper.
 */
package com.adventnet.nms.topodb.corba;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class ManagedObject_CIHolder
    implements Streamable
{

    public ManagedObject_CI value;

    public ManagedObject_CIHolder()
    {
        // Starts with value null, which _read then replaces with the decoded reference.
        this(null);
    }

    public ManagedObject_CIHolder(ManagedObject_CI managedobject_ci)
    {
        value = managedobject_ci;
    }

    public void _write(OutputStream outputstream)
    {
        ManagedObject_CIHelper.write(outputstream, value);
    }

    public void _read(InputStream inputstream)
    {
        value = ManagedObject_CIHelper.read(inputstream);
    }

    public TypeCode _type()
    {
        return ManagedObject_CIHelper.type();
    }
}
