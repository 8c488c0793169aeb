package com.calvodex.apminsight.server.dao;

/**
 * A request attribute captured for an application's transactions (e.g. a header or parameter
 * value): id, name, display name and the application.
 */
public class APMRequestAttribute extends JSONConverter {
  private long attributeId;
  private String name;
  private String displayName;
  private long applicationId;

  /**
   * All fields are fixed here; there are no setters.
   */
  public APMRequestAttribute(long attributeId, String name, String displayName, long applicationId) {
    this.attributeId = attributeId;
    this.name = name;
    this.displayName = displayName;
    this.applicationId = applicationId;
  }

  public long getAttributeId() {
    return attributeId;
  }

  public String getName() {
    return name;
  }

  public String getDisplayName() {
    return displayName;
  }

  public long getApplicationId() {
    return applicationId;
  }
}
