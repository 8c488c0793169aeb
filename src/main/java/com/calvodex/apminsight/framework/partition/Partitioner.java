package com.calvodex.apminsight.framework.partition;

import java.util.List;
import java.util.Map;

/**
 * Resolves and creates the partition tables of one lookup (see {@link PartitionParams}).
 */
public interface Partitioner {

  /** Partition tables overlapping the params' time window (all when it is null), oldest first. */
  String[] getTables() throws Exception;

  /** The open partition table of the lookup, created when there is none. */
  String getCurrentPartitionTable() throws Exception;

  /** The open partitions of the current user, by lookup. */
  Map<String, PartitionInfo> getAllAvailableUserPartitions();

  /** Application id to its partition tables for the lookups and window of partInfos. */
  Map<Long, List<String>> getPartitionTablesForAllApps(List<PartitionInfo> partInfos, List<Long> applicationIds);

  /** Records a new open partition in apm_partitioninfo. */
  void addPartitionEntry(PartitionInfo partitionInfo) throws Exception;
}
