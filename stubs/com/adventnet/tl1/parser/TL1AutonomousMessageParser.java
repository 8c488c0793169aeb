// Stand-in for the maker's TL1 library (com.adventnet.tl1): TL1 messages (GR-831 text form), their parsing, and sessions over TCP.
package com.adventnet.tl1.parser;

import com.adventnet.tl1.message.TL1AutonomousMessage;
import com.adventnet.tl1.message.TL1Message;

/** Parses the text of an autonomous message. */
public class TL1AutonomousMessageParser {

    public TL1AutonomousMessage createTL1Message(String text) throws TL1ParserException {
        TL1Message m = new TL1MessageParser().createTL1Message(text);
        if (!(m instanceof TL1AutonomousMessage)) {
            throw new TL1ParserException("Not a TL1 autonomous message");
        }
        return (TL1AutonomousMessage) m;
    }
}
