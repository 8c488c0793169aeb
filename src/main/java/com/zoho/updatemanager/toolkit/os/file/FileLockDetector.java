package com.zoho.updatemanager.toolkit.os.file;

import com.zoho.updatemanager.toolkit.commons.OSUtil;
import com.zoho.updatemanager.toolkit.os.process.BaseProcess;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Map;

import lombok.NonNull;

/**
 * This interface provides methods to find out the locks.
 */
public interface FileLockDetector {

    /**
     * Returns the list of processes that locks the given path.
     * If the path is a directory then this returns the list of processes that locks the directory.
     * @param path the path to be checked for
     * @return the collection of {@link BaseProcess} that locks the file / directory
     */
    Collection<BaseProcess> getProcessesThatLocks(@NonNull Path path);

    /**
     * Returns the list of processes that locks the given paths.
     * If the path is a directory then this returns the list of processes that locks the directory.
     * @param paths the paths to be checked for
     * @return the collection of {@link BaseProcess} that locks
     */
    Collection<BaseProcess> getProcessesThatLocks(@NonNull Path... paths);

    /**
     * Returns the list of processes that locks the given paths.
     * If the path is a directory then this returns the list of processes that locks the directory.
     * @param paths the paths to be checked for
     * @return the collection of {@link BaseProcess} that locks
     */
    Collection<BaseProcess> getProcessesThatLocks(@NonNull Collection<Path> paths);

    /**
     * Returns the map containing the path and the processes which locks the given paths.
     * If the path is a directory then this returns the list of processes that locks the directory.
     * The returned map contains the path as key and the list of processes that locks the path as value.
     * If for any path doesn't have any processes that locks then the key will be the path and the value
     * will be an empty collection.
     * @param paths the paths to be checked for
     * @return a {@link Map} containing path as key and the list of processes as value
     */
    Map<Path, Collection<BaseProcess>> getProcessesThatLocksAsMap(@NonNull Path... paths);

    /**
     * Returns the map containing the path and the processes which locks the given paths.
     * If the path is a directory then this returns the list of processes that locks the directory.
     * The returned map contains the path as key and the list of processes that locks the path as value.
     * If for any path doesn't have any processes that locks then the key will be the path and the value
     * will be an empty collection.
     * @param paths the paths to be checked for
     * @return a {@link Map} containing path as key and the list of processes as value
     */
    Map<Path, Collection<BaseProcess>> getProcessesThatLocksAsMap(@NonNull Collection<Path> paths);

    /***** Static methods *****/

    /**
     * Creates the {@link FileLockDetector} using the RestartManager APIs
     * available in windows to get the processes that locks a file / directory.
     * This is only supported in Windows environment.
     * @return a instance of {@link FileLockDetector}
     */
    static FileLockDetector newInstanceUsingRestartManager() {
        // The check runs before construction, so callers on other systems get
        // UnsupportedOperationException rather than a failure from a native call.
        if (!OSUtil.isWindows()) {
            throw new UnsupportedOperationException("This is only supported in Windows");
        }
        return new RestartManagerBasedFileLockDetector();
    }

    /**
     * Creates the {@link FileLockDetector} using the native APIs
     * available in windows to get the processes that locks a file / directory.
     * This is only supported in Windows environment.
     * @return a instance of {@link FileLockDetector}
     */
    static FileLockDetector newInstanceUsingFileHandles() {
        // Same guard as the Restart Manager factory, because the handle detector calls
        // Windows-only native functions.
        if (!OSUtil.isWindows()) {
            throw new UnsupportedOperationException("This is only supported in Windows");
        }
        return new HandleBasedFileLockDetector();
    }
    /**
     * Creates the {@link FileLockDetector} using the <code>lsof</code> binary
     * available in unix (Unix or Linux) systems.
     * This is only supported in Unix or Linux environment.
     *
     * @return a instance of {@link FileLockDetector}
     */
    static FileLockDetector newInstanceUsingLSOF() {
        // isUnix is checked here, while defaultInstance picks this branch for any system that is
        // not Windows.
        if (!OSUtil.isUnix()) {
            throw new UnsupportedOperationException("This is only supported in Unix");
        }
        return new LSOFBasedFileLockDetector();
    }

    /**
     * Based on the os, creates the default instance of {@link FileLockDetector}
     * If the os is windows then uses the Restart manager APIs else uses LSOF based apis.
     * @return a fresh instance of {@link FileLockDetector}
     */
    static FileLockDetector defaultInstance() {
        // Every call builds a new detector; a system that is neither Windows nor Unix reaches
        // newInstanceUsingLSOF and gets its UnsupportedOperationException.
        return OSUtil.isWindows() ? newInstanceUsingRestartManager() : newInstanceUsingLSOF();
    }
}
