/*
 * Accepts a row when its column at timeIndex, parsed as a long, lies between start and end
 * inclusive.
 */
package com.adventnet.logsearch.search;

public class TimeFilter {

  long start = 0;
  long end = 0;
  int timeIndex = -1;

  public TimeFilter(long start, long end, int timeIndex) {
    this.start = start;
    this.end = end;
    this.timeIndex = timeIndex;
  }

  public boolean match(String[] cols) {
    // A non-numeric value throws NumberFormatException.
    long time = Long.parseLong(cols[timeIndex]);
    return time >= start && time <= end;
  }
}
