// Stand-in for the maker's TL1 library (com.adventnet.tl1): TL1 messages (GR-831 text form), their parsing, and sessions over TCP.
package com.adventnet.tl1.message;

/** The "M ctag code" line of a response: the correlation tag and the completion code (COMPLD, DENY, PRTL, DELAY, RTRV). */
public class TL1ResponseID implements java.io.Serializable {

    private final String cTag;
    private final String completionCode;

    public TL1ResponseID(String cTag, String completionCode) {
        this.cTag = cTag;
        this.completionCode = completionCode;
    }

    public String getCTag() { return cTag; }
    public String getCompletionCode() { return completionCode; }
}
