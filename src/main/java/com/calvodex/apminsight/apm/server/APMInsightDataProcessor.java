/*
 * Hands data-handling tasks to two shared pools of ten worker threads each. Inserter tasks (metric
 * and JVM data) go to one pool, and every processing task (metrics, traces, profiles,
 * OpenTelemetry traces, thread dumps, memory leaks) goes to the other. Each method only queues its
 * Runnable and returns at once, so callers never wait for the work. Because the pools are
 * separate, a backlog in one does not delay tasks in the other. The pools are static, so all
 * instances share the same threads.
 */
package com.calvodex.apminsight.apm.server;

import com.calvodex.apminsight.common.thread.WorkerThreadFactory;
import com.calvodex.apminsight.server.dataprocessor.DataProcessor;
import com.calvodex.apminsight.server.dataprocessor.JvmMetricDataInserter;
import com.calvodex.apminsight.server.dataprocessor.MemoryLeakDataProcessor;
import com.calvodex.apminsight.server.dataprocessor.MetricDataInserter;
import com.calvodex.apminsight.server.dataprocessor.MetricDataProcessor;
import com.calvodex.apminsight.server.dataprocessor.OpentelemetryTraceProcessor;
import com.calvodex.apminsight.server.dataprocessor.ThreadDumpFileProcessor;
import com.calvodex.apminsight.server.dataprocessor.ThreadProfileProcessor;
import com.calvodex.apminsight.server.dataprocessor.TransactionTraceProcessor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class APMInsightDataProcessor implements DataProcessor {

    /**
     * Processing pool. newFixedThreadPool keeps ten threads, and extra tasks wait in its unbounded
     * queue until a thread is free.
     */
    private static ExecutorService dataProcessorService = Executors.newFixedThreadPool(10,new WorkerThreadFactory("dataprocessor"));

    /**
     * Separate pool for inserter tasks, so inserts never queue behind processing work.
     */
    private static ExecutorService dataInserterService = Executors.newFixedThreadPool(10,new WorkerThreadFactory("datainserter"));

    /**
     * execute only enqueues the task, so an exception the task throws is raised on the worker
     * thread and not to this caller.
     */
    public void insertData(MetricDataInserter dataInserter){
        dataInserterService.execute(dataInserter);
    }

    public void processData(MetricDataProcessor metricDataProcessor){
        dataProcessorService.execute(metricDataProcessor);
    }

    public void processTrace(TransactionTraceProcessor traceProcessor){
        dataProcessorService.execute(traceProcessor);
    }

    public void insertJvmData(JvmMetricDataInserter jvmDataInserter){
        dataInserterService.execute(jvmDataInserter);
    }

    public void processProfilerData(ThreadProfileProcessor threadProfileProcessor){
        dataProcessorService.execute(threadProfileProcessor);
    }

    @Override
    public void processOpentelemtryTrace(OpentelemetryTraceProcessor ttraceProcessor) {
        dataProcessorService.execute(ttraceProcessor);
    }

    @Override
    public void processThreadDumpFileData(ThreadDumpFileProcessor threadDumpProcessor) {
        dataProcessorService.execute(threadDumpProcessor);
    }

    @Override
    public void processMemoryLeakData(MemoryLeakDataProcessor memLeakProcessor) {
        dataProcessorService.execute(memLeakProcessor);
    }
}
