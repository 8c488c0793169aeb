package com.calvodex.apminsight.common.metric;

import java.util.regex.Pattern;

/**
 * Constants of the metrics agents report.
 */
public class MetricConstants {
  private MetricConstants() {
  }

  /** Characters allowed in an application name; other characters are stripped. */
  public static final Pattern APP_NAME_PATTERN = Pattern.compile("[a-zA-Z0-9.\\-:@_|\\\\/()+ ]+"); //NO I18N
}
