/*
 * Pairs a growable StringBuffer with start and end time strings, so same-package code can collect
 * text and record the span it covers.
 */
package com.adventnet.logsearch.index.api;

/**
 * Bucket buffer class
 */
public class BucketBuffer {

  private String       startTime = null;
  private String       endTime   = null;
  private StringBuffer buffer    = null;

  public BucketBuffer() {
    buffer = new StringBuffer();
  }

  /**
   * Returns the live buffer itself, so callers append to it in place.
   */
  StringBuffer getBuffer() {
    return buffer;
  }

  void setStartTime(String startTime) {
    this.startTime = startTime;
  }

  String getStartTime() {
    return startTime;
  }

  void setEndTime(String endTime) {
    this.endTime = endTime;
  }

  String getEndTime() {
    return endTime;
  }
}
