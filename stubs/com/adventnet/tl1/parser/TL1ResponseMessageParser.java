// Stand-in for the maker's TL1 library (com.adventnet.tl1): TL1 messages (GR-831 text form), their parsing, and sessions over TCP.
package com.adventnet.tl1.parser;

import com.adventnet.tl1.message.TL1Message;
import com.adventnet.tl1.message.TL1ResponseMessage;

/** Parses the text of a response message. */
public class TL1ResponseMessageParser {

    public TL1ResponseMessage createTL1Message(String text) throws TL1ParserException {
        TL1Message m = new TL1MessageParser().createTL1Message(text);
        if (!(m instanceof TL1ResponseMessage)) {
            throw new TL1ParserException("Not a TL1 response message");
        }
        return (TL1ResponseMessage) m;
    }
}
