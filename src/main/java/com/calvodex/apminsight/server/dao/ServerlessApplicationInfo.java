package com.calvodex.apminsight.server.dao;

/**
 * A serverless (function) application: its id, name and cloud provider.
 */
public class ServerlessApplicationInfo extends JSONConverter {
  private long applicationId;
  private String applicationName;
  private String provider;

  /**
   * Gson writes the fields under their own names, so renaming a field renames its key in the
   * cached JSON.
   */
  public ServerlessApplicationInfo(long applicationId, String applicationName, String provider) {
    this.applicationId = applicationId;
    this.applicationName = applicationName;
    this.provider = provider;
  }

  public long getApplicationId() {
    return applicationId;
  }

  public String getApplicationName() {
    return applicationName;
  }

  public String getProvider() {
    return provider;
  }
}
