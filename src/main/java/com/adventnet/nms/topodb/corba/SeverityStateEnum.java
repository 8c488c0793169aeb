/*
 * Models the IDL enum SeverityStateEnum as a class with six instances, each carrying an int code
 * from 0 to 5. The constructor is private and from_int returns only these shared instances, so
 * values can be compared with ==.
 */
package com.adventnet.nms.topodb.corba;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.portable.IDLEntity;

public final class SeverityStateEnum
    implements IDLEntity
{

    /**
     * Each _ constant equals the code passed to the matching instance below it.
     */
    public static final int _CLEAR = 0;
    public static final int _CRITICAL = 1;
    public static final int _MAJOR = 2;
    public static final int _MINOR = 3;
    public static final int _UNKNOWN = 4;
    public static final int _WARNING = 5;
    public static final SeverityStateEnum CLEAR = new SeverityStateEnum(0);
    public static final SeverityStateEnum CRITICAL = new SeverityStateEnum(1);
    public static final SeverityStateEnum MAJOR = new SeverityStateEnum(2);
    public static final SeverityStateEnum MINOR = new SeverityStateEnum(3);
    public static final SeverityStateEnum UNKNOWN = new SeverityStateEnum(4);
    public static final SeverityStateEnum WARNING = new SeverityStateEnum(5);

    public int value()
    {
        return _value;
    }

    public static final SeverityStateEnum from_int(int i)
        throws BAD_PARAM
    {
        // Example: from_int(3) returns MINOR, whose value() is 3. from_int(6) or from_int(-1)
        // falls to default and throws BAD_PARAM.
        switch(i)
        {
        default:
            throw new BAD_PARAM();

        case 0:
            return CLEAR;

        case 1:
            return CRITICAL;

        case 2:
            return MAJOR;

        case 3:
            return MINOR;

        case 4:
            return UNKNOWN;

        case 5:
            return WARNING;
        }
    }

    private SeverityStateEnum(int i)
    {
        _value = i;
    }

    private int _value;
}
