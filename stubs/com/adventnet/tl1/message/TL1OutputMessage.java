// Stand-in for the maker's TL1 library (com.adventnet.tl1): TL1 messages (GR-831 text form), their parsing, and sessions over TCP.
package com.adventnet.tl1.message;

/** What responses and autonomous messages share: header, text block and terminator (';' last, '>' more to come). */
public abstract class TL1OutputMessage extends TL1Message {

    private final TL1Header header;
    private final TL1TextBlock textBlock;
    private final char terminator;

    protected TL1OutputMessage(String text, TL1Header header, TL1TextBlock textBlock, char terminator) {
        super(text);
        this.header = header;
        this.textBlock = textBlock;
        this.terminator = terminator;
    }

    public TL1Header getHeader() { return header; }
    public TL1TextBlock getTextBlock() { return textBlock; }
    public char getTerminator() { return terminator; }
}
