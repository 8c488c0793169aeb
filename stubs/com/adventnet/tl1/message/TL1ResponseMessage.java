// Stand-in for the maker's TL1 library (com.adventnet.tl1): TL1 messages (GR-831 text form), their parsing, and sessions over TCP.
package com.adventnet.tl1.message;

/** The response to an input message. */
public class TL1ResponseMessage extends TL1OutputMessage {

    private final TL1ResponseID responseId;

    public TL1ResponseMessage(String text, TL1Header header, TL1ResponseID responseId, TL1TextBlock textBlock, char terminator) {
        super(text, header, textBlock, terminator);
        this.responseId = responseId;
    }

    public TL1ResponseID getResponseId() { return responseId; }

    public int getType() { return RESPONSE; }
}
