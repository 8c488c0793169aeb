package com.calvodex.apminsight.server.dao;

/**
 * An application parameter an agent reports (a custom metric of the application): id, name and
 * how its values are combined.
 */
public class AppParameterInfo extends JSONConverter {
  /**
   * All three fields are written by Gson under their own names, so renaming a field renames its
   * key in the cached JSON.
   */
  private long paramId;
  private String paramName;
  private String aggregation;

  public AppParameterInfo(long paramId, String paramName, String aggregation) {
    this.paramId = paramId;
    this.paramName = paramName;
    this.aggregation = aggregation;
  }

  public long getParamId() {
    return paramId;
  }

  public String getParamName() {
    return paramName;
  }

  public String getAggregation() {
    return aggregation;
  }
}
