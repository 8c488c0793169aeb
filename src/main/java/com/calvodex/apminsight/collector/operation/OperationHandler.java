package com.calvodex.apminsight.collector.operation;

/**
 * Handles the data of an operation an agent performed on request (e.g. a profiling run).
 */
public interface OperationHandler {

  /**
   * Processes the profiler payload of the context's instance and time range.
   *
   * @param data the payload (parsed JSON)
   * @param context time range and instance
   * @param version payload format version
   */
  void handleProfilerData(Object data, OperationContext context, int version) throws Exception;
}
