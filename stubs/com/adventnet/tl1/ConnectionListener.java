// Stand-in for the maker's TL1 library (com.adventnet.tl1): TL1 messages (GR-831 text form), their parsing, and sessions over TCP.
package com.adventnet.tl1;

/** Told when a TL1Session's connection closes. */
public interface ConnectionListener {

    void processConnectionDown(TL1Session session);
}
