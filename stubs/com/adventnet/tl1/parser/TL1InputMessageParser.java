// Stand-in for the maker's TL1 library (com.adventnet.tl1): TL1 messages (GR-831 text form), their parsing, and sessions over TCP.
package com.adventnet.tl1.parser;

import com.adventnet.tl1.message.TL1InputMessage;

/** Parses a command, "VERB[-MOD1[-MOD2]]:TID:AID:CTAG[:general block[:payload]];". */
public class TL1InputMessageParser {

    public TL1InputMessage createTL1Message(String text) throws TL1ParserException {
        if (text == null) {
            throw new TL1ParserException("Empty TL1 message");
        }
        return TL1MessageParser.parseInput(text);
    }
}
