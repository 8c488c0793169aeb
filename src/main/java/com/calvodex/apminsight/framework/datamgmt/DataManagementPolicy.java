package com.calvodex.apminsight.framework.datamgmt;

import java.util.EnumMap;
import java.util.Map;

/**
 * How long each data type is kept (milliseconds); a data type without a retention is kept.
 */
public class DataManagementPolicy {
  private final Map<DataType, Long> retention = new EnumMap<DataType, Long>(DataType.class);

  /**
   * A later call for the same data type replaces the earlier retention. EnumMap rejects a null key
   * with NullPointerException.
   */
  public void setRetentionFor(DataType dataType, long retentionMillis) {
    retention.put(dataType, retentionMillis);
  }

  /** The retention of the data type in ms, or -1 when it is kept. */
  public long getRetentionFor(DataType dataType) {
    Long value = retention.get(dataType);
    // Only an absent entry gives -1; a stored 0 or negative value comes back as it is.
    return value == null ? -1 : value;
  }
}
