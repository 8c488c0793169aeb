package com.calvodex.apminsight.server.dao;

import com.calvodex.apminsight.server.util.InsightUtilApi;

/**
 * Agent kind of an APM Insight instance; the constant names are the "application.type" values the
 * agents report.
 */
public enum InstanceType {
  JAVA("Java"),
  DOTNET(".NET"),
  DOTNET_CORE(".NET Core"),
  PHP("PHP"),
  PYTHON("Python"),
  NODEJS("Node.js"),
  RUBY("Ruby"),
  OTEL("OpenTelemetry");

  private final String displayName;

  /**
   * The display name is for showing only; valueOf matches constant names such as DOTNET_CORE.
   */
  InstanceType(String displayName) {
    this.displayName = displayName;
  }

  public String getDisplayName() {
    return displayName;
  }

  public boolean isJava() {
    return this == JAVA;
  }

  /**
   * Both .NET and .NET Core count as .NET.
   */
  public boolean isDotnet() {
    return this == DOTNET || this == DOTNET_CORE;
  }

  public boolean isPhp() {
    return this == PHP;
  }

  public boolean isPython() {
    return this == PYTHON;
  }

  public boolean isNodeJS() {
    return this == NODEJS;
  }

  public boolean isRuby() {
    return this == RUBY;
  }

  /** Latest agent version of this kind the server knows (the product's agent version list). */
  public float getCurrentAgentVersion() {
    // Looked up on every call rather than kept in the constant.
    return InsightUtilApi.getInsightUtil().getCurrentAgentVersion(this);
  }
}
