/*
 * Holds a String array for CORBA out or inout parameters, giving marshalling and the TypeCode to
 * StringSequenceTypeHelper.
 */
package com.adventnet.nms.topodb.corba;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class StringSequenceTypeHolder
    implements Streamable
{

    public String value[];

    public StringSequenceTypeHolder()
    {
        // value starts null and needs an array before _write, which reads its length.
        this(null);
    }

    public StringSequenceTypeHolder(String strings[])
    {
        value = strings;
    }

    public void _write(OutputStream outputstream)
    {
        StringSequenceTypeHelper.write(outputstream, value);
    }

    public void _read(InputStream inputstream)
    {
        // Each _read allocates a new array instead of reusing value.
        value = StringSequenceTypeHelper.read(inputstream);
    }

    public TypeCode _type()
    {
        return StringSequenceTypeHelper.type();
    }
}
