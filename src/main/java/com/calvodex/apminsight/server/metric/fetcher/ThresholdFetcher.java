package com.calvodex.apminsight.server.metric.fetcher;

import com.calvodex.apminsight.server.attributes.Attribute;

/**
 * Fetches a metric group's rows and dispatches them to the threshold pipeline.
 */
public interface ThresholdFetcher {

    /**
     * The metric group this fetcher owns ({@code "txnErrorCodeResult"}, {@code "jvmResult"}, ...).
     */
    String getFetchKey();

    /**
     * Fetches the metric group's rows. May return {@code null} when there is nothing to dispatch.
     */
    Object[] fetch(Long recordId, Long appId, String queryType, long startTime, long endTime) throws Exception;

    /**
     * Dispatches a fetched row for one attribute of this group.
     */
    void dispatch(Object[] result, Attribute attribute, Long recordId, long attrId, long endTime, String textToAppend);

    /**
     * Whether this fetcher dispatches the given attribute.
     */
    boolean handles(Attribute attribute);
}
