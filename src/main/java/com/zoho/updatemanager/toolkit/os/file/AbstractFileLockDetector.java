package com.zoho.updatemanager.toolkit.os.file;

import com.zoho.updatemanager.toolkit.os.process.BaseProcess;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.NonNull;

/**
 * This class is a base of {@link FileLockDetector} which handles some of the methods initially to the specific handling methods.
 */
abstract class AbstractFileLockDetector implements FileLockDetector {

    /**
     * {@inheritDoc}
     */
    @Override
    public final Collection<BaseProcess> getProcessesThatLocks(@NonNull Path... paths) {
        // Arrays.asList only wraps the array, so the varargs form always ends in the Collection
        // overload and shares its rules.
        return getProcessesThatLocks(Arrays.asList(paths));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<Path, Collection<BaseProcess>> getProcessesThatLocksAsMap(@NonNull Path... paths) {
        // Not final, unlike the varargs getProcessesThatLocks, so a subclass may replace this
        // mapping, though none shown does.
        return getProcessesThatLocksAsMap(Arrays.asList(paths));
    }

    /**
     * Returns a set for the given one.
     * If the set is empty then returns a immutable empty set.
     * @param processes the original set
     * @param <T> the set type
     * @return a set with unmodifiable content
     */
    <T> Set<T> getSet(Set<T> processes) {
        // An empty input is swapped for the shared empty set; otherwise callers get a read-only
        // view over the same set, not a copy.
        return processes.isEmpty() ? Collections.emptySet() : Collections.unmodifiableSet(processes);
    }
}
