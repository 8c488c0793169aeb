// Stand-in for the maker's TL1 library (com.adventnet.tl1): TL1 messages (GR-831 text form), their parsing, and sessions over TCP.
package com.adventnet.tl1;

import com.adventnet.tl1.message.TL1Message;

/**
 * Receives what comes in on a TL1Session: each parsed message (with the CTAG or ATAG it carries),
 * errors (1 timeout, 2 text that does not parse) and the text as it came.
 */
public interface TL1Client {

    void callback(TL1Session session, String messageTag, TL1Message message);

    void error(TL1Session session, byte errorType, String messageTag, Object detail);

    void rawcallback(TL1Session session, String raw);
}
