package com.calvodex.apminsight.server.dataprocessor;

/**
 * A task that processes the memory leak (OOM) data sent by an agent. The receiver of the agent's data builds the concrete task and hands it to
 * {@link DataProcessor}, which runs it on the product's pool of worker threads.
 */
public abstract class MemoryLeakDataProcessor implements Runnable {
}
