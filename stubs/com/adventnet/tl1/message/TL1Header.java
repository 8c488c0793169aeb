// Stand-in for the maker's TL1 library (com.adventnet.tl1): TL1 messages (GR-831 text form), their parsing, and sessions over TCP.
package com.adventnet.tl1.message;

/** The header line of an output message: source id, date (YY-MM-DD) and time (HH:MM:SS). */
public class TL1Header implements java.io.Serializable {

    private final String sourceId;
    private final String date;
    private final String time;

    public TL1Header(String sourceId, String date, String time) {
        this.sourceId = sourceId;
        this.date = date;
        this.time = time;
    }

    public String getSourceId() { return sourceId; }
    public String getDate() { return date; }
    public String getTime() { return time; }

    public String toString() {
        return sourceId + " " + date + " " + time;
    }
}
