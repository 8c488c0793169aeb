package com.calvodex.apminsight.collector.operation;

/**
 * What an operation's data covers: the time range the agent reported and the instance it came
 * from.
 */
public class OperationContext {
  /**
   * All fields are final, so a context cannot change after it is built and may be handed between
   * threads.
   */
  private final long startTime;
  private final long endTime;
  private final long instanceId;

  public OperationContext(long startTime, long endTime, long instanceId) {
    this.startTime = startTime;
    this.endTime = endTime;
    this.instanceId = instanceId;
  }

  public long getStartTime() {
    return startTime;
  }

  public long getEndTime() {
    return endTime;
  }

  public long getInstanceId() {
    return instanceId;
  }
}
