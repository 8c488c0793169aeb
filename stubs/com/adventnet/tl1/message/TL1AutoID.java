// Stand-in for the maker's TL1 library (com.adventnet.tl1): TL1 messages (GR-831 text form), their parsing, and sessions over TCP.
package com.adventnet.tl1.message;

/** The id line of an autonomous message: alarm code ("*C", "**", "* ", "A "), ATAG and output code (verb and modifiers). */
public class TL1AutoID implements java.io.Serializable {

    private final String alarmCode;
    private final String aTag;
    private final String outputCode;

    public TL1AutoID(String alarmCode, String aTag, String outputCode) {
        this.alarmCode = alarmCode;
        this.aTag = aTag;
        this.outputCode = outputCode;
    }

    public String getAlarmCode() { return alarmCode; }
    public String getATag() { return aTag; }
    public String getOutputCode() { return outputCode; }
}
