package com.calvodex.apminsight.server.dataprocessor;

/**
 * Runs the processing of the data the agents send (metrics, traces, JVM data, profiles, thread dumps, memory
 * leaks) in the product; handed to {@link DataProcessorAPI#init}.
 */
public interface DataProcessor {

	/**
	 * One method per kind of agent data, each handed the processor for that kind.
	 */
	void insertData(MetricDataInserter dataInserter);
	void processData(MetricDataProcessor metricDataProcessor);
	void processTrace(TransactionTraceProcessor traceProcessor);
	void insertJvmData(JvmMetricDataInserter jvmDataInserter);
	void processProfilerData(ThreadProfileProcessor threadProfileProcessor);
	void processOpentelemtryTrace(OpentelemetryTraceProcessor ttraceProcessor);
	void processThreadDumpFileData(ThreadDumpFileProcessor threadDumpProcessor);
	void processMemoryLeakData(MemoryLeakDataProcessor memLeakProcessor);
}
