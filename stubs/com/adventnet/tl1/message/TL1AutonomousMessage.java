// Stand-in for the maker's TL1 library (com.adventnet.tl1): TL1 messages (GR-831 text form), their parsing, and sessions over TCP.
package com.adventnet.tl1.message;

/** A message the network element sends on its own (an alarm or event report). */
public class TL1AutonomousMessage extends TL1OutputMessage {

    private final TL1AutoID autoId;

    public TL1AutonomousMessage(String text, TL1Header header, TL1AutoID autoId, TL1TextBlock textBlock, char terminator) {
        super(text, header, textBlock, terminator);
        this.autoId = autoId;
    }

    public TL1AutoID getAutoId() { return autoId; }

    public int getType() { return AUTONOMOUS; }
}
