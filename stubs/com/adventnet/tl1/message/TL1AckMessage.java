// Stand-in for the maker's TL1 library (com.adventnet.tl1): TL1 messages (GR-831 text form), their parsing, and sessions over TCP.
package com.adventnet.tl1.message;

/** An acknowledgment: code (IP, PF, OK, NA, NG, RL) and correlation tag. */
public class TL1AckMessage extends TL1Message {

    private final String ackCode;
    private final String cTag;

    public TL1AckMessage(String text, String ackCode, String cTag) {
        super(text);
        this.ackCode = ackCode;
        this.cTag = cTag;
    }

    public String getAckCode() { return ackCode; }
    public String getCTag() { return cTag; }

    public int getType() { return ACKNOWLEDGMENT; }
}
