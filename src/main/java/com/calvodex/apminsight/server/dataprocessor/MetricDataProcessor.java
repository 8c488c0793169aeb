package com.calvodex.apminsight.server.dataprocessor;

/**
 * A task that processes the metric data of an agent request (parsing and aggregation). The receiver of the agent's data builds the concrete task and hands it to
 * {@link DataProcessor}, which runs it on the product's pool of worker threads.
 */
public abstract class MetricDataProcessor implements Runnable {
}
