package com.zoho.updatemanager.toolkit.commons.internal.process;

/**
 * <b>ProcessExecutor</b> executes an {@link Exec} and returns its {@link ProcessResult}.
 *
 * @param <R> Custom response.
 *            <br/>
 *            To return the content of the output as a custom return type.
 *            <br/><br/>
 *
 */
@FunctionalInterface
public interface ProcessExecutor<R> {
    /**
     * Implementations may throw any exception raised while starting or waiting for the process.
     */
    ProcessResult<R> execute(Exec<R> exec) throws Exception;
}
