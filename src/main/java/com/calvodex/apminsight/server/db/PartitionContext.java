package com.calvodex.apminsight.server.db;

import com.calvodex.apminsight.framework.datamgmt.DataTableType;
import com.calvodex.apminsight.framework.datamgmt.DataType;

/**
 * Which partitioned data a query reads: the table kind, the data type (raw by default) and the
 * application (and user) that own the partitions.
 */
public class PartitionContext implements Cloneable {
  /**
   * -1 when the context is built without a user.
   */
  private long userId = -1;
  private long applicationId;
  private DataTableType dataTableType;
  private DataType dataType = DataType.RAW;

  public PartitionContext(long applicationId) {
    this.applicationId = applicationId;
  }

  public PartitionContext(long userId, long applicationId) {
    this.userId = userId;
    this.applicationId = applicationId;
  }

  public long getUserId() {
    return userId;
  }

  public long getApplicationId() {
    return applicationId;
  }

  public void setApplicationId(long applicationId) {
    this.applicationId = applicationId;
  }

  public DataTableType getDataTableType() {
    return dataTableType;
  }

  public void setDataTableType(DataTableType dataTableType) {
    this.dataTableType = dataTableType;
  }

  public DataType getDataType() {
    return dataType;
  }

  public void setDataType(DataType dataType) {
    this.dataType = dataType;
  }

  /** The lookup of this context's partitions in apm_partitioninfo. */
  public String getLookupInfo() {
    // Needs the data table type to be set first; otherwise this throws NullPointerException.
    return dataTableType.getLookupInfo(dataType, applicationId);
  }

  @Override
  public PartitionContext clone() {
    try {
      // Shallow: the copy shares the DataTableType and DataType references with the original.
      return (PartitionContext) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }

  @Override
  public String toString() {
    // The user id is left out.
    return "PartitionContext[" + applicationId + ", " + dataTableType + ", " + dataType + "]"; //NO I18N
  }
}
