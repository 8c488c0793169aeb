package com.calvodex.apminsight.common.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the threads of a pool (name-1, name-2, ...) and logs nothing else; threads are daemons
 * when asked.
 */
public class WorkerThreadFactory implements ThreadFactory {
  private final String name;
  private final boolean daemon;
  /**
   * Per factory, starting at 1; atomic because a pool may create threads from several threads at
   * once.
   */
  private final AtomicInteger count = new AtomicInteger();

  public WorkerThreadFactory(String name) {
    // Non-daemon by default, so the pool's threads keep the JVM alive until it is shut down.
    this(name, false);
  }

  public WorkerThreadFactory(String name, boolean daemon) {
    this.name = name;
    this.daemon = daemon;
  }

  @Override
  public Thread newThread(Runnable r) {
    Thread t = new Thread(r, name + "-" + count.incrementAndGet());
    // Set explicitly so a thread does not inherit daemon status from the thread that created it.
    t.setDaemon(daemon);
    return t;
  }
}
