package com.zoho.updatemanager.toolkit.commons.internal.process;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * <b>ProcessResult stores the outcome of a Process execution</b>
 *
 * @param <R>   Any custom return type.
 *
 */
@ToString
@EqualsAndHashCode
@RequiredArgsConstructor
@Accessors(fluent = true)
public class ProcessResult<R> {

    /**
     * Exit code of the process, read after it has been destroyed or has ended.
     */
    @Getter
    private final int exitValue;

    @Getter
    private final ErrorState.STATE errorState;

    /**
     * Value returned by the executor's process cleaner; true when no cleanup step ran.
     */
    @Getter
    private final boolean cleanup;

    /**
     * Handler result; null when no stream handler was used.
     */
    @Getter
    private final R result;
}
