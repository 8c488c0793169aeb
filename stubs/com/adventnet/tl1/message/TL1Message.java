// Stand-in for the maker's TL1 library (com.adventnet.tl1): TL1 messages (GR-831 text form), their parsing, and sessions over TCP.
package com.adventnet.tl1.message;

/** A TL1 message; getType() is 1 input, 2 response, 3 acknowledgment or 4 autonomous. toString() is its text. */
public abstract class TL1Message implements java.io.Serializable {

    public static final int INPUT = 1;
    public static final int RESPONSE = 2;
    public static final int ACKNOWLEDGMENT = 3;
    public static final int AUTONOMOUS = 4;

    private final String text;

    protected TL1Message(String text) {
        this.text = text;
    }

    public abstract int getType();

    public String toString() {
        return text;
    }
}
