package com.zoho.updatemanager.toolkit.os.file;

import com.zoho.updatemanager.toolkit.commons.OSUtil;
import com.zoho.updatemanager.toolkit.commons.file.FailureHandler;
import com.zoho.updatemanager.toolkit.commons.file.PreChecker;
import com.zoho.updatemanager.toolkit.os.process.BaseProcess;
import com.zoho.updatemanager.toolkit.os.process.ProcessManager;

import java.io.UncheckedIOException;
import java.nio.file.FileSystemException;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import lombok.experimental.UtilityClass;
import lombok.extern.java.Log;

/**
 * This is a utility class provides set of methods which can be used as
 * a {@link PreChecker} and {@link FailureHandler} thereby handling the
 * file locks during the file operations.
 *
 * @see PreChecker
 * @see FailureHandler
 */
@UtilityClass
@Log
public class LockDetector {

    /**
     * Returns a {@link PreChecker} which checks for locks in the given paths
     */
    public static PreChecker checkFileLock() {
        return (paths, operation) -> {
            // A new detector is created for every check.
            Collection<BaseProcess> processes = FileLockDetector.defaultInstance().getProcessesThatLocks(paths);
            if (!processes.isEmpty()) {
                throw fileLockException(operation, processes);
            }
        };
    }

    /**
     * Returns a {@link PreChecker} which checks for locks in the given paths and then tries to terminate the processes.
     */
    public static PreChecker checkAndTerminateFileLock() {
        return (paths, operation) -> {
            FileLockDetector fileLockDetector = FileLockDetector.defaultInstance();
            Collection<BaseProcess> processes = fileLockDetector.getProcessesThatLocks(paths);
            // Fails on the first process that cannot be terminated; earlier ones are already gone.
            terminate(operation, processes);
        };
    }

    private static void terminate(String operation, Collection<BaseProcess> processes) {
        ProcessManager processManager = ProcessManager.defaultInstance();
        for (BaseProcess process : processes) {
            try {
                processManager.terminate(process.pid());
            } catch (Exception e) {
                // The exception lists every process found, not only the one that failed.
                FileLockException newException = fileLockException(operation, processes);
                newException.addSuppressed(e);
                throw newException;
            }
        }
    }

    private static FileLockException fileLockException(String operation, Collection<BaseProcess> processes) {
        return new FileLockException("Failed during operation : [" + operation + "] with processes locking : [" + processes  + "]", processes);
    }

    /**
     * Returns a failure handler which inspects the problem to check
     * whether its related to a file lock when an operation fails.
     */
    public static FailureHandler checkNIOFailureForFileLock() {
        return (e, paths, operation) -> {
            // Never returns normally: it either rethrows or throws a FileLockException in its
            // place.
            throw e instanceof UncheckedIOException ? processException(operation, (UncheckedIOException) e) : castExceptionIfNeeded(e);
        };
    }

    private static RuntimeException castExceptionIfNeeded(Exception e) {
        return e instanceof RuntimeException ? ((RuntimeException) e) : new RuntimeException(e);
    }

    /**
     * Returns a failure handler which inspects the problem to check
     * whether its related to a file lock when an operation fails.
     * And after that it tries to kill the process which locks the file.
     */
    public static FailureHandler checkNIOFailureForFileLockAndTerminate() {
        return (e, paths, operation) -> {
            if (e instanceof UncheckedIOException) {
                // Terminating does not retry the operation; the original failure is still thrown
                // afterwards.
                processExceptionAndTerminate(operation, ((UncheckedIOException) e));
            }
            throw castExceptionIfNeeded(e);
        };
    }

    private static boolean isWindowsFileSystemException(Exception e) {
        // Only Windows FileSystemExceptions are examined, since they carry the file and other-file
        // paths to query.
        return OSUtil.isWindows() && e.getCause() instanceof FileSystemException;
    }

    private static RuntimeException processException(String message, UncheckedIOException e) {
        if (!isWindowsFileSystemException(e)) {
            return e;
        }
        RestartManagerBasedFileLockDetector lockDetector = new RestartManagerBasedFileLockDetector();
        FileSystemException fse = (FileSystemException) e.getCause();
        // Each path the exception names is queried on its own, so locks on either source or target
        // are reported.
        Collection<BaseProcess> processes1 = fse.getFile() == null ? Collections.emptySet() : lockDetector.getProcessesThatLocks(Paths.get(fse.getFile()));
        Collection<BaseProcess> processes2 = fse.getOtherFile() == null ? Collections.emptySet() : lockDetector.getProcessesThatLocks(Paths.get(fse.getOtherFile()));
        if (processes1.isEmpty()) {
            if (processes2.isEmpty()) {
                return e;
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append(message).append(". ");
        if (!processes1.isEmpty()) {
            sb.append("File : ").append(fse.getFile()).append(" : ").append(processes1).append(" ");
        }
        if (!processes2.isEmpty()) {
            sb.append("File : ").append(fse.getOtherFile()).append(" : ").append(processes2);
        }
        // Merged into a set, so a process locking both files is listed once.
        Set<BaseProcess> lockingProcesses = new HashSet<>();
        lockingProcesses.addAll(processes1);
        lockingProcesses.addAll(processes2);
        return new FileLockException(sb.toString(), lockingProcesses, e);
    }

    private static void processExceptionAndTerminate(String operation, UncheckedIOException e) {
        if (!isWindowsFileSystemException(e)) {
            return;
        }
        FileSystemException fse = (FileSystemException) e.getCause();
        RestartManagerBasedFileLockDetector lockDetector = new RestartManagerBasedFileLockDetector();
        Collection<BaseProcess> processes1 = fse.getFile() == null ? Collections.emptySet() : lockDetector.getProcessesThatLocks(Paths.get(fse.getFile()));
        Collection<BaseProcess> processes2 = fse.getOtherFile() == null ? Collections.emptySet() : lockDetector.getProcessesThatLocks(Paths.get(fse.getOtherFile()));
        if (!processes1.isEmpty()) {
            terminate(operation, processes1);
        }
        if (!processes2.isEmpty()) {
            terminate(operation, processes2);
        }
    }
}
