package com.calvodex.apminsight.framework.common;

import com.calvodex.apminsight.common.thread.WorkerThreadFactory;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * The shared single-thread scheduler of APM Insight's periodic jobs (partition swapper, sanity
 * check, data management, debug logging). Its thread is a daemon, so it does not hold the JVM.
 */
public class ExecutorsUtil {
  /**
   * Volatile is needed for the double-checked locking: without it, another thread could see a
   * non-null reference to a half-built executor.
   */
  private static volatile ScheduledExecutorService scheduler;

  private ExecutorsUtil() {
  }

  public static ScheduledExecutorService getSingleThreadScheduledExecutor() {
    if (scheduler == null) {
      synchronized (ExecutorsUtil.class) {
        if (scheduler == null) {
          // A single thread, so the periodic jobs run one after another and a long job delays the
          // next one.
          ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, new WorkerThreadFactory("apminsight-scheduler", true)); //NO I18N
          // Cancelled tasks leave the queue at once instead of waiting there until their delay
          // passes.
          executor.setRemoveOnCancelPolicy(true);
          scheduler = executor;
        }
      }
    }
    return scheduler;
  }
}
