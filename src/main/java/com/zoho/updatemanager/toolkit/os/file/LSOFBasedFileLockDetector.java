/*
 * Finds the processes that have given paths open by running lsof and parsing its output. Each path
 * is normalized to an absolute string, and directories are passed with "+D" so that the whole tree
 * is searched. On macOS each output row is added straight to the caller's set with a name and no
 * executable path. On other systems the rows are first gathered in a pid-keyed set, and each new
 * process then gets its executable path through readlink on /proc/<pid>/exe. A path that does not
 * exist, checked without following links, yields no processes, and a failure to run a command is
 * rethrown as a RuntimeException.
 */
package com.zoho.updatemanager.toolkit.os.file;

import com.zoho.updatemanager.toolkit.commons.OSUtil;
import com.zoho.updatemanager.toolkit.commons.internal.process.ContentHandler;
import com.zoho.updatemanager.toolkit.commons.internal.process.Exec;
import com.zoho.updatemanager.toolkit.commons.internal.process.ProcessResult;
import com.zoho.updatemanager.toolkit.commons.internal.process.StreamHandlers;
import com.zoho.updatemanager.toolkit.os.process.BaseProcess;

import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.NonNull;

/**
 * This is an implementation of {@link FileLockDetector} which uses the binary <code>lsof</code>
 * to find out the locks.
 * This is supported only in Unix or Linux environment.
 *
 * @see FileLockDetector#newInstanceUsingLSOF()
 */
class LSOFBasedFileLockDetector extends AbstractFileLockDetector {

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<BaseProcess> getProcessesThatLocks(@NonNull Path path) {
        // NOFOLLOW_LINKS means a symbolic link counts as existing even if its target is gone; a
        // missing path returns an empty set without running lsof.
        if (!Files.exists(path, LinkOption.NOFOLLOW_LINKS)) {
            return Collections.emptySet();
        }
        Set<BaseProcess> processes = Collections.synchronizedSet(new HashSet<>());
        addProcessesLocking(path, processes);
        return getSet(processes);
    }

    private void addProcessesLocking(Path path, Set<BaseProcess> processes) {
        String file = path.normalize().toAbsolutePath().toString();
        // For example, a directory /opt/app becomes ["lsof", "+D", "/opt/app"], and a regular file
        // becomes ["lsof", "/opt/app/x.log"].
        List<String> commands = Files.isDirectory(path) ? Arrays.asList("lsof", "+D", file) : Arrays.asList("lsof", file);
        if (OSUtil.isMac()) {
            addProcessLockingForMac(processes, commands);
        } else {
            addProcessLockingForLinux(processes, commands);
        }
    }

    private void addProcessLockingForLinux(Set<BaseProcess> processes, List<String> commands) {
        // Ordered and deduplicated by pid alone, so a process listed on several rows for several
        // open files is kept once.
        Set<BaseProcess> newProcesses = new ConcurrentSkipListSet<>(Comparator.comparingInt(BaseProcess::pid));

        ContentHandler<Void> lsofContent = new AbstractContentHandler() {
            @Override
            protected void processContent(String content) {
                try {
                    // Splits into at most three fields: command, pid and the rest. For example,
                    // "java 1234 user ..." gives the name "java" and pid 1234; a non-numeric pid
                    // throws and is wrapped with the row text.
                    String[] split = content.split("\\s+", 3);
                    String processName = split[0];
                    int processId = Integer.parseInt(split[1]);
                    BaseProcess process = new BaseProcess(processId, processName, null);
                    newProcesses.add(process);
                } catch (Exception e) {
                    throw new RuntimeException("Error while processing [" + content + "]", e);
                }
            }
        };
        Exec<Void> lsofExec = Exec.builder(commands)
                .streamHandler(() -> StreamHandlers.streamHandler(lsofContent))
                .build();
        // lsof runs to completion here, so newProcesses is complete before any paths are resolved
        // below.
        execute(lsofExec);

        // Resolve the executable path of each newly found process before adding it.
        newProcesses.parallelStream()
                .filter(baseProcess -> !processes.contains(baseProcess))
                .map(baseProcess -> new BaseProcess(baseProcess.pid(), baseProcess.processName(), getProcessPathForLinux(baseProcess.pid())))
                .forEach(processes::add);
    }

    /**
     * Runs readlink -f on /proc/<pid>/exe and returns the last stdout line; it returns null when
     * the command prints nothing, and stderr is ignored.
     */
    private String getProcessPathForLinux(int pid) {
        ContentHandler<String> processPathContentHandler = new ContentHandler<String>() {

            private String processPath;

            public void onInputContent(String content) {
                this.processPath = content;
            }

            @Override
            public void onErrorContent(String content) {

            }

            @Override
            public String result() {
                return processPath;
            }
        };
        List<String> processPathCmd = Arrays.asList("readlink", "-f", "/proc/" + pid + "/exe");
        Exec<String> pathExec = Exec.builder(processPathCmd)
                .streamHandler(() -> StreamHandlers.streamHandler(processPathContentHandler))
                .build();
        ProcessResult<String> execute = execute(pathExec);
        return execute.result();
    }

    /**
     * Ignores every stdout line until the header line that starts with "COMMAND", then hands each
     * later line to processContent. If no header arrives, nothing is processed. The flag is per
     * instance, so each lsof run builds a new handler.
     */
    private static abstract class AbstractContentHandler implements ContentHandler<Void> {

        private boolean isFirstLine = true;

        @Override
        public void onInputContent(String content) {
            if (isFirstLine) {
                if (content.startsWith("COMMAND")) {
                    isFirstLine = false;
                }
            } else {
                try {
                    processContent(content);
                } catch (Exception e) {
                    throw new RuntimeException("Error while processing [" + content + "]", e);
                }
            }
        }

        protected abstract void processContent(String content);

        @Override
        public void onErrorContent(String content) {

        }

        @Override
        public Void result() {
            return null;
        }
    }

    /**
     * Each row is added directly to the caller's set with a name and no executable path.
     */
    private static void addProcessLockingForMac(Set<BaseProcess> processes, List<String> commands) {
        ContentHandler<Void> contentHandler = new AbstractContentHandler() {

            @Override
            protected void processContent(String content) {
                String[] split = content.split("\\s+", 3);
                String processName = split[0];
                int processId = Integer.parseInt(split[1]);
                BaseProcess process = new BaseProcess(processId, processName, null);
                processes.add(process);
            }
        };
        Exec<Void> exec = Exec.builder(commands)
                .streamHandler(() -> StreamHandlers.streamHandler(contentHandler))
                .build();
        execute(exec);
    }

    /**
     * Wraps any exception thrown while running a command into an unchecked RuntimeException, so
     * the callers can use this helper inside lambdas and streams.
     */
    private static <R> ProcessResult<R> execute(Exec<R> exec) {
        try {
            return exec.execute();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<BaseProcess> getProcessesThatLocks(@NonNull Collection<Path> paths) {
        // Paths are checked in parallel, each running its own lsof into this shared pid-keyed set,
        // so a process that holds several of the paths appears once.
        Set<BaseProcess> processes = new ConcurrentSkipListSet<>(Comparator.comparingInt(BaseProcess::pid));
        paths.parallelStream()
                .filter(path -> Files.exists(path, LinkOption.NOFOLLOW_LINKS))
                .forEach(path -> addProcessesLocking(path, processes));
        return getSet(processes);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<Path, Collection<BaseProcess>> getProcessesThatLocksAsMap(@NonNull Collection<Path> paths) {
        // Calls the single-path method for each path in parallel, so missing paths map to an empty
        // set; Collectors.toConcurrentMap throws IllegalStateException if the collection holds the
        // same path twice.
        Map<Path, Collection<BaseProcess>> pathVsProcesses = paths.parallelStream().collect(Collectors.toConcurrentMap(Function.identity(), this::getProcessesThatLocks));
        return Collections.unmodifiableMap(pathVsProcesses);
    }
}
