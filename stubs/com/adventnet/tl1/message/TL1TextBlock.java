// Stand-in for the maker's TL1 library (com.adventnet.tl1): TL1 messages (GR-831 text form), their parsing, and sessions over TCP.
package com.adventnet.tl1.message;

import java.util.Vector;

/** The body of a response or autonomous message: TL1Lines, and comments as Strings. */
public class TL1TextBlock implements java.io.Serializable {

    private final Vector lines = new Vector();

    public Vector getTL1LineList() {
        return lines;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Object o : lines) {
            if (sb.length() > 0) {
                sb.append("\r\n");
            }
            sb.append(o instanceof TL1Line ? "\"" + o + "\"" : String.valueOf(o));
        }
        return sb.toString();
    }
}
