/*
 * Runnable-style task with no result that may throw the checked type T.
 */
package com.zoho.updatemanager.toolkit.commons.function;

public interface FailableRunnable<T extends Throwable> {
  void run() throws T;
}
