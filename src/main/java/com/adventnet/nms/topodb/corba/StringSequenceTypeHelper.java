/*
 * Marshals String arrays as the alias StringSequenceType. write sends a 32-bit count and then each
 * element as a wide string, and read allocates an array of that count and reads back as many wide
 * strings. insert and extract route an Any through the same pair. type() caches the alias over an
 * unbounded sequence of tk_wstring.
 */
package com.adventnet.nms.topodb.corba;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public class StringSequenceTypeHelper
{

    private StringSequenceTypeHelper()
    {
    }

    public static void write(OutputStream outputstream, String strings[])
    {
        outputstream.write_long(strings.length);
        for(int i = 0; i < strings.length; i++)
            outputstream.write_wstring(strings[i]);

    }

    public static String[] read(InputStream inputstream)
    {
        // Example: a stream holding 2 followed by two wide strings yields a two-element array. A
        // count of 0 yields an empty array.
        String strings[] = new String[inputstream.read_long()];
        for(int i = 0; i < strings.length; i++)
            strings[i] = inputstream.read_wstring();

        return strings;
    }

    public static String[] extract(Any any)
    {
        return read(any.create_input_stream());
    }

    public static void insert(Any any, String strings[])
    {
        OutputStream outputstream = any.create_output_stream();
        // The Any's type is set first, then read_value reloads the written bytes under that same
        // TypeCode.
        any.type(type());
        write(outputstream, strings);
        any.read_value(outputstream.create_input_stream(), type());
    }

    private static TypeCode _tc;

    public static synchronized TypeCode type()
    {
        if(_tc == null)
            _tc = ORB.init().create_alias_tc(id(), "StringSequenceType", ORB.init().create_sequence_tc(0, ORB.init().get_primitive_tc(TCKind.tk_wstring)));
        return _tc;
    }

    public static String id()
    {
        return "IDL:com/adventnet/nms/topodb/corba/StringSequenceType:1.0";
    }

}
