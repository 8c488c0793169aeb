// Stand-in for the maker's TL1 library (com.adventnet.tl1): TL1 messages (GR-831 text form), their parsing, and sessions over TCP.
package com.adventnet.tl1.parser;

/** Text that is not a TL1 message of the kind expected. */
public class TL1ParserException extends Exception {

    public TL1ParserException(String message) {
        super(message);
    }
}
