package com.calvodex.apminsight.server.dataprocessor;

/**
 * A task that processes the OpenTelemetry traces. The receiver of the agent's data builds the concrete task and hands it to
 * {@link DataProcessor}, which runs it on the product's pool of worker threads.
 */
public abstract class OpentelemetryTraceProcessor implements Runnable {
}
