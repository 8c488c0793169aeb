package com.calvodex.apminsight.framework.db;

/**
 * Base adapter of the APM Insight tables; the product supplies the connection source.
 */
public abstract class APMInsightDBAdapter extends Adapter {
}
