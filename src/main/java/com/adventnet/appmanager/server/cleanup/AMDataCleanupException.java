/*
 * Checked exception that signals a data-cleanup failure, optionally wrapping the underlying cause.
 */
package com.adventnet.appmanager.server.cleanup;

public class AMDataCleanupException extends Exception {

    public AMDataCleanupException() {
        super();
    }

    public AMDataCleanupException(String msg) {
        super(msg);
    }

    public AMDataCleanupException(String msg, Throwable th) {
        super(msg, th);
    }
}
