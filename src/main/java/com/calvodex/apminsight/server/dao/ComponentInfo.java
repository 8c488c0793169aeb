package com.calvodex.apminsight.server.dao;

/**
 * An external component an application calls (database, cache, HTTP service...): id, name,
 * type, host and port.
 */
public class ComponentInfo extends JSONConverter {
  /**
   * All fields are written by Gson under their own names, so renaming one renames its key in the
   * cached JSON.
   */
  private long componentId;
  private String componentName;
  private String componentType;
  private String host;
  private int port;

  public ComponentInfo(long componentId, String componentName, String componentType, String host, int port) {
    this.componentId = componentId;
    this.componentName = componentName;
    this.componentType = componentType;
    this.host = host;
    this.port = port;
  }

  public long getComponentId() {
    return componentId;
  }

  public String getComponentName() {
    return componentName;
  }

  public String getComponentType() {
    return componentType;
  }

  public String getHost() {
    return host;
  }

  public int getPort() {
    return port;
  }
}
