package com.calvodex.apminsight.framework.thread;

/**
 * Per-thread context of APM Insight requests: the API key of the user the thread works for.
 */
public class ThreadLocalsPropagator {
  /**
   * Null on a thread that never set a key.
   */
  public static final ThreadLocal<Object> userApiKey = new ThreadLocal<Object>();

  private ThreadLocalsPropagator() {
  }

  /** Clears the thread's context and sets the user's API key. */
  public static void cleanAndSetUserApikey(String apiKey) {
    // The key is the only value kept, so clearing it drops whatever an earlier task left on the
    // thread.
    userApiKey.remove();
    userApiKey.set(apiKey);
  }
}
