/*
 * Callable-style task that returns an R and may throw the checked type T.
 */
package com.zoho.updatemanager.toolkit.commons.function;

public interface FailableCallable<R, T extends Throwable> {

  R call() throws T;
}
