// Stand-in for the maker's TL1 library (com.adventnet.tl1): TL1 messages (GR-831 text form), their parsing, and sessions over TCP.
package com.adventnet.tl1.message;

import java.util.Vector;

/** One quoted line of a text block: its colon-separated blocks (TL1ParamBlocks). */
public class TL1Line implements java.io.Serializable {

    private final Vector block = new Vector();
    private final String text;

    public TL1Line(String text) {
        this.text = text;
    }

    public Vector getBlock() {
        return block;
    }

    public String toString() {
        return text;
    }
}
