// Stand-in for the maker's TL1 library (com.adventnet.tl1): TL1 messages (GR-831 text form), their parsing, and sessions over TCP.
package com.adventnet.tl1.message;

import java.util.Vector;

/** The parameters of one colon-separated block, in order. */
public class TL1ParamBlock extends Vector {

    public Vector getParameters() {
        return this;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(elementAt(i));
        }
        return sb.toString();
    }
}
