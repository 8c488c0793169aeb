/*
 * Finds the processes that hold open handles on given files or directories by walking the
 * system-wide handle table through native calls. consumeHandleInfo maps each logical drive to its
 * device names, loads the handle table, and for each handle duplicates it into this process, keeps
 * only disk file or directory objects, rewrites the device-form name into a drive-letter path and
 * passes that path, the owner pid and its executable path to a LockInfoConsumer. Each public
 * method runs one full scan with a consumer that tests reported paths against the requested ones
 * through matches. Every BaseProcess built here has a null name.
 */
package com.zoho.updatemanager.toolkit.os.file;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.Kernel32Util;
import com.sun.jna.platform.win32.WinNT;
import com.zoho.updatemanager.toolkit.os.process.BaseProcess;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.extern.java.Log;

/**
 * This is an implementation of {@link FileLockDetector} which uses windows file handles
 * to figure out the locks using JNA.
 * This is supported only in Windows environment.
 *
 */
@Log
class HandleBasedFileLockDetector extends AbstractFileLockDetector {
    /**
     * Receives one call per open disk file or directory handle; lockPath is already in
     * drive-letter form and processPath is null when the executable lookup failed.
     */
    @FunctionalInterface
    private interface LockInfoConsumer {
        void accept(String lockPath, int processId, String processPath);
    }

    /**
     * Starts at 8192 bytes and adds 8192 after each non-zero status (8192, 16384, 24576, ...)
     * until the query succeeds. read() fills the structure's fields while the buffer is still
     * allocated, before try-with-resources frees it.
     */
    private NtDll.SYSTEM_HANDLE_INFORMATION getSystemHandleInformation() {
        int batchSize = 8192;
        int size = batchSize;
        while (true) {
            try (Memory SHI_MEM = new Memory(size)) {
                // 16 = SystemHandleInformation
                int result = NtDll.INSTANCE.NtQuerySystemInformation(16, SHI_MEM, (int) SHI_MEM.size(), null);
                if (result == 0) {
                    LOGGER.log(Level.FINE, "Needed [{0}] to load SYSTEM_HANDLE_INFORMATION", size);
                    NtDll.SYSTEM_HANDLE_INFORMATION info = Structure.newInstance(NtDll.SYSTEM_HANDLE_INFORMATION.class, SHI_MEM);
                    info.read();
                    return info;
                }
            }
            size += batchSize;
        }
    }

    private void consumeHandleInfo(LockInfoConsumer lockInfoConsumer) {
        // Keys are drive strings with the trailing separator removed, so "C:\" becomes "C:";
        // values are the device names that queryDosDevice reports for that drive.
        Map<String/*name*/, List<String>/*devices */> drivesVsDevices = Kernel32Util.getLogicalDriveStrings()
                .stream()
                .map(this::toDriveName)
                .collect(Collectors.toMap(Function.identity(), drive -> Kernel32Util.queryDosDevice(drive, WinNT.MAX_PATH)));
        NtDll.SYSTEM_HANDLE_INFORMATION info = getSystemHandleInformation();
        // A single 8192-byte buffer is reused for every per-handle query, so the handles are
        // walked one after another on a sequential stream.
        try (Memory memory = new Memory(8192)) {
            Arrays.stream(info.Handles).forEach(sh -> processForSystemHandle(lockInfoConsumer, drivesVsDevices, sh, memory));
        }
    }

    private static void processForSystemHandle(LockInfoConsumer lockInfoConsumer, Map<String, List<String>> drivesVsDevices, NtDll.SYSTEM_HANDLE sh, Memory memory) {
        // Opens the owning process with the rights needed to duplicate its handles; a null result,
        // for example when access is refused, just skips this handle.
        WinNT.HANDLE remoteProcess = Kernel32.INSTANCE.OpenProcess(
                WinNT.PROCESS_QUERY_INFORMATION | WinNT.PROCESS_DUP_HANDLE | WinNT.PROCESS_VM_READ,
                false, sh.ProcessId
        );
        if (remoteProcess == null) {
            return;
        }
        WinNT.HANDLEByReference targetHandle = new WinNT.HANDLEByReference();
        // The raw handle value from the table is valid only inside the owning process, so it is
        // duplicated into this process before any query is made on it.
        WinNT.HANDLE removeHandle = new WinNT.HANDLE(new Pointer(sh.Handle));
        try {
            int result = NtDll.INSTANCE.NtDuplicateObject(
                    remoteProcess,
                    removeHandle,
                    Kernel32.INSTANCE.GetCurrentProcess(),
                    targetHandle, 0, 0, 0
            );
            if (result != 0) {
                return;
            }
            // 2 = ObjectTypeInformation
            result = NtDll.INSTANCE.NtQueryObject(targetHandle.getValue(), 2, memory, (int) memory.size(), null);
            if (result != 0) {
                return;
            }
            // Only disk-type handles continue; other handle types return here before their type
            // name is read.
            int fileType = Kernel32.INSTANCE.GetFileType(targetHandle.getValue());
            if (fileType != WinNT.FILE_TYPE_DISK) {
                return;
            }
            // Reads the type data written into the shared buffer by the query above; only objects
            // named "File" or "Directory" go on to the name query, which overwrites the same
            // buffer.
            NtDll.OBJECT_TYPE_INFORMATION oti = Structure.newInstance(NtDll.OBJECT_TYPE_INFORMATION.class, memory);
            oti.read();
            String typeName = oti.Name.Buffer.getWideString(0);
            if (!"Directory".equals(typeName) && !"File".equals(typeName)) {
                return;
            }
            // 1 = ObjectNameInformation
            result = NtDll.INSTANCE.NtQueryObject(targetHandle.getValue(), 1, memory, (int) memory.size(), null);

            if (result != 0) {
                return;
            }
            NtDll.OBJECT_NAME_INFORMATION oni = Structure.newInstance(NtDll.OBJECT_NAME_INFORMATION.class, memory);
            oni.read();
            String deviceName = oni.asString();
            String driveName = null;
            // Rewrites a device prefix into its drive name; for example, if "C:" maps to
            // "\Device\HarddiskVolume3", then "\Device\HarddiskVolume3\app\a.log" becomes
            // "C:\app\a.log". Names on a device with no drive letter leave driveName null and are
            // dropped.
            for (Map.Entry<String, List<String>> entry : drivesVsDevices.entrySet()) {
                Optional<String> first = entry.getValue().stream().filter(deviceName::startsWith).findFirst();
                if (first.isPresent()) {
                    driveName = deviceName.replace(first.get(), entry.getKey());
                }
            }
            if (driveName == null) {
                return;
            }
            int processId = Kernel32.INSTANCE.GetProcessId(remoteProcess);
            String processPath;
            try {
                // A failed executable lookup is logged and does not drop the lock; the consumer
                // still receives it with a null path.
                processPath = Kernel32Util.QueryFullProcessImageName(processId, 0);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Unable to get the process path for process id: " + processId, e);
                processPath = null;
            }
            lockInfoConsumer.accept(driveName, processId, processPath);
            LOGGER.log(Level.INFO, "{0} [{1}]: {2}", new Object[]{ processPath, processId, driveName });
        } finally {
            // Both local handles are closed on every exit after OpenProcess succeeds, including the
            // early returns.
            Kernel32.INSTANCE.CloseHandle(remoteProcess);
            Kernel32.INSTANCE.CloseHandle(targetHandle.getValue());
        }
    }

    /**
     * Strips the trailing separator from a windows logical drive string.
     *
     * Input:  C:\
     * Output: C:
     *
     * Input:  C:
     * Output: C:
     * @param lpszDeviceName the lpszDeviceName
     * @return the string which is in the format of [{@link Character#isAlphabetic(int)} + ':']
     */
    private String toDriveName(String lpszDeviceName) {
        if (lpszDeviceName.charAt(lpszDeviceName.length() - 1) == File.separatorChar) {
            return lpszDeviceName.substring(0, lpszDeviceName.length() - 1);
        }
        return lpszDeviceName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<BaseProcess> getProcessesThatLocks(@NonNull Path path) {
        // Scans every handle on the system once and keeps the owners whose reported path matches
        // this one. getSet returns an empty set when nothing matched, otherwise a read-only view.
        Set<BaseProcess> processes = ConcurrentHashMap.newKeySet();
        consumeHandleInfo((lockPath, processId, processPath) -> {
            if (matches(lockPath, path)) {
                processes.add(new BaseProcess(processId, null, processPath));
            }
        });
        return getSet(processes);
    }

    /**
     * A reported path counts only if it parses and still exists, and then only if it is the same
     * file as toCheck or lies beneath it. For example, a lock on "C:\data\x.log" matches toCheck
     * "C:\data", because a lock inside a directory counts against that directory.
     */
    private boolean matches(String file, Path toCheck) {
        Path entry;
        try {
            entry = Paths.get(file);
        } catch (Exception ignore) {
            return false;
        }
        if (!Files.exists(entry)) {
            return false;
        }
        try {
            // Path.startsWith compares whole name elements, so "C:\database" does not start with
            // "C:\data".
            return Files.isSameFile(entry, toCheck) || entry.startsWith(toCheck );
        } catch (IOException e) {
            // An I/O error while comparing falls back to the path prefix check.
            return entry.startsWith(toCheck);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<BaseProcess> getProcessesThatLocks(@NonNull Collection<Path> paths) {
        // A process joins the result once any requested path matches one of its handles, all
        // within a single scan for all paths.
        Set<BaseProcess> processes = ConcurrentHashMap.newKeySet();
        consumeHandleInfo((lockPath, processId, processPath) -> {
            if (paths.stream().anyMatch(path -> matches(lockPath, path) )) {
                processes.add(new BaseProcess(processId, null, processPath));
            }
        });
        return getSet(processes);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<Path, Collection<BaseProcess>> getProcessesThatLocksAsMap(@NonNull Collection<Path> paths) {
        Map<Path, Collection<BaseProcess>> pathVsProcesses = new ConcurrentHashMap<>();
        consumeHandleInfo((lockPath, processId, processPath) -> {
            // Each handle is credited only to the first matching path in the collection's order;
            // with [C:\data, C:\data\x.log] a lock on x.log is recorded under C:\data only.
            Optional<Path> optional = paths.stream().filter(path -> matches(lockPath, path) ).findFirst();
            optional.ifPresent(path -> {
                Collection<BaseProcess> processes = pathVsProcesses.computeIfAbsent(path, k -> ConcurrentHashMap.newKeySet() );
                processes.add(new BaseProcess(processId, null, processPath));
            });
        });
        // After the scan every collected value is wrapped read-only.
        pathVsProcesses.replaceAll((path, processes) -> Collections.unmodifiableCollection(processes));
        // Paths with no lock are added with an empty set, so every requested path appears as a
        // key.
        paths.forEach(path -> pathVsProcesses.putIfAbsent(path, Collections.emptySet()));
        return Collections.unmodifiableMap(pathVsProcesses);
    }
}
