/*
 * Finds which processes hold a file open by asking the Windows Restart Manager through JNA,
 * expanding a directory into every regular file beneath it. Each public entry point creates one
 * concurrent set that parallel stream workers add into, then hands it to getSet. For each file, a
 * Restart Manager session is started, the normalized path is registered, the process list is
 * fetched with a growing buffer, and the session is ended in a finally block. Each reported
 * process becomes a BaseProcess with its id, application name and, when it can be read, its image
 * path.
 */
package com.zoho.updatemanager.toolkit.os.file;

import com.sun.jna.Pointer;
import com.sun.jna.StringArray;
import com.sun.jna.WString;
import com.sun.jna.platform.win32.Kernel32Util;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;
import com.zoho.updatemanager.toolkit.os.process.BaseProcess;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;

class RestartManagerBasedFileLockDetector extends AbstractFileLockDetector {

    private static final Logger LOGGER = Logger.getLogger(RestartManagerBasedFileLockDetector.class.getName());

    /**
     * Starting number of process entries for RmGetList; the retry loop doubles it each time the
     * buffer proves too small.
     */
    private static final int PROCESSES_BUFFER = 10;

    @Override
    public Collection<BaseProcess> getProcessesThatLocks(@NonNull Path path) {
        // NOFOLLOW_LINKS makes a dangling symbolic link count as existing; a path that is absent
        // yields an empty set instead of an error.
        if (! Files.exists(path, LinkOption.NOFOLLOW_LINKS)) {
            return Collections.emptySet();
        }
        // A concurrent set is needed because a directory is walked in parallel and each file adds
        // into this same set.
        Set<BaseProcess> processes = ConcurrentHashMap.newKeySet();
        addProcessesLocking(path, processes);
        return getSet(processes);
    }

    @Override
    public Collection<BaseProcess> getProcessesThatLocks(@NonNull Collection<Path> paths) {
        Set<BaseProcess> processes = ConcurrentHashMap.newKeySet();
        // Paths that do not exist are dropped silently, and each remaining path adds its lockers
        // into the shared concurrent set.
        paths.parallelStream()
                .filter(path -> Files.exists(path, LinkOption.NOFOLLOW_LINKS))
                .forEach(path -> addProcessesLocking(path, processes));
        return getSet(processes);
    }

    private void addProcessesLocking(Path path, Set<BaseProcess> processes) {
        // isDirectory follows links here, so a link to a directory is walked as a directory.
        if (Files.isDirectory(path)) {
            addProcessesLockingDirectory(path, processes);
        } else {
            addProcessesLockingFile(path, processes);
        }
    }

    /**
     * Adds into the caller's collection, so that collection must tolerate concurrent adds when
     * this is called from a parallel stream.
     */
    static void addProcessesLockingFile(Path file, Collection<BaseProcess> processes) {
        IntByReference session = null;
        try {
            session = new IntByReference();
            // session key buffer: 32 characters plus the terminating null
            char[] sessionKey = new char[33];

            int error = Win32RestartManager.INSTANCE.RmStartSession(session, 0, sessionKey);
            if (error != 0) {
                throw new IllegalStateException("Unable to start restart manager session. Failed with error code [" + error + "]");
            }

            // Normalizing removes redundant "." and ".." segments before the path is registered as
            // a resource.
            String fileName = file.normalize().toString();
            StringArray resources = new StringArray(new WString[]{new WString(fileName)});
            error = Win32RestartManager.INSTANCE.RmRegisterResources(session.getValue(), 1, resources, 0, Pointer.NULL, 0, null);
            if (error != 0) {
                throw new IllegalStateException("Unable to register restart manager resource for [" + fileName + "]. Failed with error code [" + error + "]");
            }

            Win32RestartManager.RmProcessInfo[] infos = null;
            IntByReference procInfo = null;

            int maxProcesses = PROCESSES_BUFFER;
            int retryCount = 5;
            int attempt = 0;
            while (attempt < retryCount) {
                IntByReference procInfoNeeded = new IntByReference();
                Win32RestartManager.RmProcessInfo info = new Win32RestartManager.RmProcessInfo();
                // toArray lays out maxProcesses structures in one contiguous block that starts at
                // info, so passing info hands RmGetList the whole buffer.
                infos = (Win32RestartManager.RmProcessInfo[]) info.toArray(maxProcesses);
                // On input this tells RmGetList how many entries fit; on return it holds how many
                // were filled, which bounds the loop below.
                procInfo = new IntByReference(infos.length);
                LongByReference rebootReasons = new LongByReference();
                error = Win32RestartManager.INSTANCE.RmGetList(session.getValue(), procInfoNeeded, procInfo, info, rebootReasons);
                if (error != 0) {
                    // 234: ERROR_MORE_DATA, the buffer is too small for all locking processes
                    if (error == 234 && attempt < retryCount - 1) {
                        // With five attempts the size goes 10, 20, 40, 80, 160; if the fifth call
                        // with 160 still returns 234, the else branch throws and names 160 as the
                        // limit.
                        maxProcesses = maxProcesses + maxProcesses;
                        attempt++;
                    } else {
                        String exceptionMessage = "Unable to get the list of processes using [" + fileName + "]. Failed with error code [" + error + "].";
                        if (error == 234) {
                            exceptionMessage = exceptionMessage + " No of processes locking the file exceeds the configured buffer limit [" + maxProcesses + "].";
                        }
                        throw new IllegalStateException(exceptionMessage);
                    }
                } else {
                    break;
                }
            }

            for (int processIndex = 0; processIndex < procInfo.getValue(); processIndex ++) {
                int processId = infos[processIndex].Process.dwProcessId;
                // String.valueOf turns the whole fixed-size char array into a string, and trim
                // removes the trailing null padding because it strips every character at or below
                // a space.
                String processName = infos[processIndex].strAppName == null ? null : String.valueOf(infos[processIndex].strAppName).trim();
                String processPath;
                try {
                    // A failed lookup is logged and leaves the path null, so one unreadable
                    // process does not abort the rest of the list.
                    processPath = Kernel32Util.QueryFullProcessImageName(processId, 0);
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Unable to get the process path for process id: " + processId, e);
                    processPath = null;
                }
                processes.add(new BaseProcess(processId, processName, processPath));
            }
        } finally {
            // Ends the session on every exit, including each exception thrown above.
            if (session != null) {
                Win32RestartManager.INSTANCE.RmEndSession(session.getValue());
            }
        }
    }

    private static void addProcessesLockingDirectory(Path path, Set<BaseProcess> processes) {
        // Files.walk includes the root and any subdirectories, which the filter drops;
        // try-with-resources closes the directory stream.
        try (Stream<Path> files = Files.walk(path)) {
            files.parallel()
                    .filter(file -> ! Files.isDirectory(file))
                    .forEach(file -> addProcessesLockingFile(file, processes));
        } catch (IOException e) {
            // Wrapped because the stream lambdas and the overridden signature cannot throw a
            // checked IOException.
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public Map<Path, Collection<BaseProcess>> getProcessesThatLocksAsMap(@NonNull Collection<Path> paths) {
        // Each path goes through the single-path overload, so a missing path maps to an empty set;
        // toConcurrentMap throws IllegalStateException if the same path appears twice.
        Map<Path, Collection<BaseProcess>> pathVsProcesses = paths.parallelStream()
                .collect(Collectors.toConcurrentMap(
                        Function.identity(),
                        this::getProcessesThatLocks
                ));
        return Collections.unmodifiableMap(pathVsProcesses);
    }
}
