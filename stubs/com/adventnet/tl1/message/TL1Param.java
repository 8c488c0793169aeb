// Stand-in for the maker's TL1 library (com.adventnet.tl1): TL1 messages (GR-831 text form), their parsing, and sessions over TCP.
package com.adventnet.tl1.message;

/** One parameter of a block: "name=value", or a value given by position (no name). */
public class TL1Param implements java.io.Serializable {

    private final String paramName;
    private final String paramValue;

    public TL1Param(String paramName, String paramValue) {
        this.paramName = paramName;
        this.paramValue = paramValue;
    }

    public String getParamName() { return paramName; }
    public String getParamValue() { return paramValue; }

    public String toString() {
        return paramName == null ? paramValue : paramName + "=" + paramValue;
    }
}
