/*
 * Runs a task while holding a lock and returns its result, releasing the lock in a finally block
 * so that a thrown exception does not leave it held. Checked exceptions pass through unchanged
 * through the task's generic exception type. The read and write variants pick the matching half of
 * a ReadWriteLock and delegate to the plain-lock methods.
 */
package com.zoho.updatemanager.toolkit.commons;

import com.zoho.updatemanager.toolkit.commons.function.FailableCallable;
import com.zoho.updatemanager.toolkit.commons.function.FailableRunnable;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;

import lombok.experimental.UtilityClass;

@UtilityClass
public class LockUtil {
    public static <T extends Throwable> void runWithLock(Lock lock, FailableRunnable<T> runnable) throws T {
        // The lock is acquired before the try, so if lock itself throws, unlock is never called on
        // a lock this thread does not hold.
        lock.lock();
        try {
            runnable.run();
        }
        finally {
            lock.unlock();
        }
    }

    public static <R, T extends Throwable> R callWithLock(Lock lock, FailableCallable<R, T> callable) throws T {
        lock.lock();
        try {
            return callable.call();
        }
        finally {
            lock.unlock();
        }
    }

    public static <T extends Throwable> void runWithReadLock(ReadWriteLock lock, FailableRunnable<T> runnable) throws T {
        runWithLock(lock.readLock(), runnable);
    }

    public static <T extends Throwable> void runWithWriteLock(ReadWriteLock lock, FailableRunnable<T> runnable) throws T {
        runWithLock(lock.writeLock(), runnable);
    }

    public static <R, T extends Throwable> R callWithReadLock(ReadWriteLock lock, FailableCallable<R, T> callable) throws T {
        return callWithLock(lock.readLock(), callable);
    }

    public static <R, T extends Throwable> R callWithWriteLock(ReadWriteLock lock, FailableCallable<R, T> callable) throws T {
        return callWithLock(lock.writeLock(), callable);
    }
}
