package com.zoho.updatemanager.toolkit.os.file;

import com.zoho.updatemanager.toolkit.os.process.BaseProcess;

import java.util.Collection;
import java.util.Collections;

import lombok.Getter;
import lombok.experimental.Accessors;

/**
 * This class denotes an exception that gets thrown when a file operation fails because of file locks.
 */
@Getter
@Accessors(fluent = true)
public class FileLockException extends RuntimeException {
    /**
     * Held as an unmodifiable view, so the set the thrower passed in can still change what this
     * exception reports.
     */
    private final Collection<BaseProcess> processes;

    /**
     * Constructs an instance of this exception with the given details.
     *
     * @param message the exception message detail
     * @param processes the list of processes that locks the file
     */
    public FileLockException(String message, Collection<BaseProcess> processes) {
        // The process list is added to the message here, so it appears in logs even when
        // processes() is never read.
        super(message + " : " + processes);
        this.processes = Collections.unmodifiableCollection(processes);
    }

    /**
     * Constructs an instance of this exception with the given details.
     *
     * @param message the exception message detail
     * @param processes the list of processes that locks the file
     * @param e exception that occurred during failure
     */
    public FileLockException(String message, Collection<BaseProcess> processes, Exception e) {
        // Same as the two-argument constructor, but it keeps the failure that started it as the
        // cause.
        super(message + " : " + processes, e);
        this.processes = Collections.unmodifiableCollection(processes);
    }
}
