package com.calvodex.apminsight.server.dao;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An APM Insight application (a row of apm_applications) with its instances.
 */
public class ApplicationInfo extends JSONConverter {
  private long applicationId;
  private String applicationName;
  /**
   * Keyed by instance id. Insertion order is kept, so getInstances and the id lists return
   * instances in the order they were added.
   */
  private final LinkedHashMap<Long, InstanceInfo> instances = new LinkedHashMap<Long, InstanceInfo>();

  public ApplicationInfo(long applicationId, String applicationName) {
    this.applicationId = applicationId;
    this.applicationName = applicationName;
  }

  public long getApplicationId() {
    return applicationId;
  }

  public String getApplicationName() {
    return applicationName;
  }

  /** Adds the instance; false when an instance with that id is present already. */
  public boolean addInstance(InstanceInfo info) {
    // The first instance with an id stays; a later one with the same id is rejected rather than
    // replacing it.
    if (instances.containsKey(info.getInstanceId())) {
      return false;
    }
    instances.put(info.getInstanceId(), info);
    return true;
  }

  public InstanceInfo[] getInstances() {
    // A new array on each call, so changing it does not touch the instances kept here.
    return instances.values().toArray(new InstanceInfo[0]);
  }

  public Long[] getInstanceIds() {
    return instances.keySet().toArray(new Long[0]);
  }

  public List<Long> getInstanceIdsAsList() {
    return new ArrayList<Long>(instances.keySet());
  }

  public int getInstanceCount() {
    return instances.size();
  }

  /** Number of distinct hosts the instances run on. */
  public int getHostCount() {
    // Instances without a host are not counted. For example, hosts a, a, b and null give 2.
    return (int) instances.values().stream().map(InstanceInfo::getHost).filter(h -> h != null).distinct().count();
  }

  public InstanceInfo getInstanceInfoById(long instanceId) {
    return instances.get(instanceId);
  }

  public InstanceInfo getInstanceInfoById(Long instanceId) {
    return instanceId == null ? null : instances.get(instanceId);
  }

  /**
   * The live map, not a copy; changes made through it change this application.
   */
  Map<Long, InstanceInfo> getInstanceMap() {
    return instances;
  }
}
