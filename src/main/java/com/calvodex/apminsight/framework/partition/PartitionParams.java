package com.calvodex.apminsight.framework.partition;

import com.calvodex.apminsight.framework.datamgmt.DataTableType;
import com.calvodex.apminsight.framework.datamgmt.DataType;

/**
 * What a partitioner resolves: the data table kind and data type of one owner (application, or
 * the user for user-level data) and, for reads, the time window (null for all partitions).
 */
public class PartitionParams {
  private final DataTableType dataTableType;
  private final DataType dataType;
  private final long ownerId;
  private final Long[] timeWindow;

  public PartitionParams(DataTableType dataTableType, DataType dataType, long ownerId, Long[] timeWindow) {
    this.dataTableType = dataTableType;
    this.dataType = dataType;
    this.ownerId = ownerId;
    this.timeWindow = timeWindow;
  }

  /**
   * Lookup given directly: table type and data type are null and the owner is -1, so only
   * getLookupInfo and getTimeWindow are usable.
   */
  public PartitionParams(String lookupInfo, Long[] timeWindow) {
    this(null, null, -1, timeWindow);
    this.lookupInfo = lookupInfo;
  }

  /**
   * Set only by the lookup constructor; null otherwise.
   */
  private String lookupInfo;

  public DataTableType getDataTableType() {
    return dataTableType;
  }

  public DataType getDataType() {
    return dataType;
  }

  public long getOwnerId() {
    return ownerId;
  }

  public Long[] getTimeWindow() {
    return timeWindow;
  }

  public String getLookupInfo() {
    // An explicit lookup wins; otherwise it is derived from table type, data type and owner.
    return lookupInfo != null ? lookupInfo : dataTableType.getLookupInfo(dataType, ownerId);
  }
}
