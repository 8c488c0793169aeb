package com.calvodex.apminsight.framework.partition;

import com.calvodex.apminsight.server.dao.JSONConverter;

/**
 * One row of apm_partitioninfo: the lookup (data table and owner), the partition table and the
 * time range it holds (ENDTIME -1 while the partition is open). As a query argument, start and end
 * time give the window of interest.
 */
public class PartitionInfo extends JSONConverter {
  private String lookupInfo;
  private long id;
  private long applicationId;
  private String partitionTable;
  private long startTime;
  /**
   * -1 marks the partition as open until setEndTime closes it.
   */
  private long endTime = -1;

  /**
   * Lookup and application are fixed here; id, partition table and times are filled in through the
   * setters.
   */
  public PartitionInfo(String lookupInfo, long applicationId) {
    this.lookupInfo = lookupInfo;
    this.applicationId = applicationId;
  }

  public String getLookupInfo() {
    return lookupInfo;
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public long getApplicationId() {
    return applicationId;
  }

  public String getPartitionTable() {
    return partitionTable;
  }

  public void setPartitionTable(String partitionTable) {
    this.partitionTable = partitionTable;
  }

  public long getStartTime() {
    return startTime;
  }

  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  public long getEndTime() {
    return endTime;
  }

  public void setEndTime(long endTime) {
    this.endTime = endTime;
  }
}
