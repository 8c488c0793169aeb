package com.calvodex.apminsight.server.dao;

/**
 * One agent instance of an APM Insight application (a row of apm_instances): its name, host,
 * port, agent type and version, the mapped server monitor and its environment.
 */
public class InstanceInfo extends JSONConverter {
  private long instanceId;
  private String instanceName;
  private String host;
  private int port;
  private InstanceType iType;
  private float agentVersion;
  private long lastCommunicatedTime;
  private boolean autoSuspended;
  private Long serverId;
  private String serviceVersion;
  private String vmHost;
  private String processId;
  /**
   * applicationId and applicationName are not constructor arguments. They stay 0 and null until
   * their setters are called.
   */
  private long applicationId;
  private String applicationName;
  /**
   * Starts as an empty string rather than null.
   */
  private String cloudType = "";
  private boolean cloudIns;

  /**
   * Gson writes the fields under their own names, so renaming a field renames its key in the
   * cached JSON.
   */
  public InstanceInfo(long instanceId, String instanceName, String host, int port, String iType, float agentVersion,
      long lastCommunicatedTime, boolean autoSuspended, Long serverId, String serviceVersion, String vmHost, String processId) {
    this.instanceId = instanceId;
    this.instanceName = instanceName;
    this.host = host;
    this.port = port;
    // A null or empty type gives null. Any other value must be an InstanceType constant name
    // exactly, e.g. "DOTNET_CORE" rather than ".NET Core"; otherwise valueOf throws
    // IllegalArgumentException.
    this.iType = iType == null || iType.isEmpty() ? null : InstanceType.valueOf(iType);
    this.agentVersion = agentVersion;
    this.lastCommunicatedTime = lastCommunicatedTime;
    this.autoSuspended = autoSuspended;
    this.serverId = serverId;
    this.serviceVersion = serviceVersion;
    // An empty vmHost is stored as null, and there is no setter, so getVMHost never returns an
    // empty string.
    this.vmHost = vmHost == null || vmHost.isEmpty() ? null : vmHost;
    this.processId = processId;
  }

  public long getInstanceId() {
    return instanceId;
  }

  public String getInstanceName() {
    return instanceName;
  }

  public String getHost() {
    return host;
  }

  public int getPort() {
    return port;
  }

  public InstanceType getiType() {
    return iType;
  }

  public float getAgentVersion() {
    return agentVersion;
  }

  public long getLastCommunicatedTime() {
    return lastCommunicatedTime;
  }

  public boolean isAutoSuspended() {
    return autoSuspended;
  }

  public Long getServerId() {
    return serverId;
  }

  public String getServiceVersion() {
    return serviceVersion;
  }

  /** Host name of the VM the (.NET) agent runs on, or null. */
  public String getVMHost() {
    return vmHost;
  }

  public String getProcessId() {
    return processId;
  }

  public long getApplicationId() {
    return applicationId;
  }

  public void setApplicationId(long applicationId) {
    this.applicationId = applicationId;
  }

  public String getApplicationName() {
    return applicationName;
  }

  public void setApplicationName(String applicationName) {
    this.applicationName = applicationName;
  }

  public String getCloudType() {
    return cloudType;
  }

  public void setCloudType(String cloudType) {
    this.cloudType = cloudType;
  }

  public boolean isCloudIns() {
    return cloudIns;
  }

  public void setCloudIns(boolean cloudIns) {
    this.cloudIns = cloudIns;
  }
}
