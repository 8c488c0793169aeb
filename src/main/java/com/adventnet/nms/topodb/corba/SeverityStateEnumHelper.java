/*
 * Marshals SeverityStateEnum as its int code. write sends value() as a 32-bit long, and read turns
 * the long back into the shared instance through from_int, which throws BAD_PARAM for codes
 * outside 0 to 5. insert and extract carry the value through an Any. type() caches an enum
 * TypeCode built from _members.
 */
package com.adventnet.nms.topodb.corba;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public class SeverityStateEnumHelper
{

    private SeverityStateEnumHelper()
    {
    }

    public static void write(OutputStream outputstream, SeverityStateEnum severitystateenum)
    {
        // Example: WARNING goes out as 5. A null argument throws NullPointerException here.
        outputstream.write_long(severitystateenum.value());
    }

    public static SeverityStateEnum read(InputStream inputstream)
    {
        return SeverityStateEnum.from_int(inputstream.read_long());
    }

    public static SeverityStateEnum extract(Any any)
    {
        return read(any.create_input_stream());
    }

    public static void insert(Any any, SeverityStateEnum severitystateenum)
    {
        OutputStream outputstream = any.create_output_stream();
        write(outputstream, severitystateenum);
        any.read_value(outputstream.create_input_stream(), type());
    }

    private static TypeCode _tc;
    private static final int _memberCount = 6;
    /**
     * The names are listed in code order, so position i names the constant whose code is i.
     * Reordering them would mislabel values in the TypeCode.
     */
    private static String _members[] = {
        "CLEAR", "CRITICAL", "MAJOR", "MINOR", "UNKNOWN", "WARNING"
    };

    public static synchronized TypeCode type()
    {
        if(_tc == null)
            _tc = ORB.init().create_enum_tc(id(), "SeverityStateEnum", _members);
        return _tc;
    }

    public static String id()
    {
        return "IDL:com/adventnet/nms/topodb/corba/SeverityStateEnum:1.0";
    }

}
