package com.calvodex.apminsight.server.dao;

/**
 * Where a request attribute's value is read from: the source kind (header, parameter, cookie...)
 * and its key.
 */
public class APMRequestAttributeSource extends JSONConverter {
  private long attributeId;
  private String sourceType;
  private String key;

  public APMRequestAttributeSource(long attributeId, String sourceType, String key) {
    this.attributeId = attributeId;
    this.sourceType = sourceType;
    this.key = key;
  }

  public long getAttributeId() {
    return attributeId;
  }

  public String getSourceType() {
    return sourceType;
  }

  public String getKey() {
    return key;
  }

  /** The source as a path, e.g. header/X-Request-Id. */
  public String toPath() {
    // Null parts appear as "null", and a key containing "/" is joined as is.
    return sourceType + "/" + key;
  }
}
